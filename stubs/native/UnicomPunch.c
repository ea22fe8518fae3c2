/*
 * Stand-in for the native library UnicomPunch (libUnicomPunch.so), which is not in the tree.
 * It backs the native methods of com.example.punch.EncryptUtils:
 *   encrypt(Object context, String data)  - reversible: each UTF-8 byte is XORed with the static key
 *                                           (by position), written as lowercase hex text;
 *   decrypt(Object context, String data)  - the inverse of encrypt; "" for text that is not such hex;
 *   getStaticKey()                        - the 24-byte key the analytics' 3DES (DESedeKeySpec) uses;
 *   getHost()                             - the account server base.
 * The same input always gives the same output, so encrypted preference keys are found again.
 * Built with: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *             -o target/native/libUnicomPunch.so stubs/native/UnicomPunch.c
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char STATIC_KEY[] = "UnicomPunchStandInKey24b";
static const char HOST[] = "https://account.bol.wo.cn";

static const char HEX[] = "0123456789abcdef";

static int hexValue(char c)
{
    if (c >= '0' && c <= '9') {
        return c - '0';
    }
    if (c >= 'a' && c <= 'f') {
        return c - 'a' + 10;
    }
    return -1;
}

JNIEXPORT jstring JNICALL Java_com_example_punch_EncryptUtils_encrypt(JNIEnv *env, jclass clazz,
        jobject context, jstring data)
{
    if (data == NULL) {
        return NULL;
    }
    const char *plain = (*env)->GetStringUTFChars(env, data, NULL);
    size_t length = strlen(plain);
    size_t keyLength = strlen(STATIC_KEY);
    char *out = malloc(length * 2 + 1);
    for (size_t i = 0; i < length; i++) {
        unsigned char b = (unsigned char) plain[i] ^ (unsigned char) STATIC_KEY[i % keyLength];
        out[2 * i] = HEX[b >> 4];
        out[2 * i + 1] = HEX[b & 0x0f];
    }
    out[length * 2] = '\0';
    (*env)->ReleaseStringUTFChars(env, data, plain);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_example_punch_EncryptUtils_decrypt(JNIEnv *env, jclass clazz,
        jobject context, jstring data)
{
    if (data == NULL) {
        return NULL;
    }
    const char *cipher = (*env)->GetStringUTFChars(env, data, NULL);
    size_t length = strlen(cipher);
    size_t keyLength = strlen(STATIC_KEY);
    char *out = malloc(length / 2 + 1);
    size_t n = 0;
    int valid = length % 2 == 0;
    for (size_t i = 0; valid && i < length; i += 2) {
        int high = hexValue(cipher[i]);
        int low = hexValue(cipher[i + 1]);
        valid = high >= 0 && low >= 0;
        out[n] = (char) (((high << 4) | low) ^ (unsigned char) STATIC_KEY[n % keyLength]);
        n++;
    }
    out[valid ? n : 0] = '\0';
    (*env)->ReleaseStringUTFChars(env, data, cipher);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_example_punch_EncryptUtils_getStaticKey(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, STATIC_KEY);
}

JNIEXPORT jstring JNICALL Java_com_example_punch_EncryptUtils_getHost(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, HOST);
}
