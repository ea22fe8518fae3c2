#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AndroidX AARs onto the class path, makes R
# and target/resources.ap_ with Debian's aapt, the stand-in server's certificate with keytool, the
# native library stand-in with gcc, and Robolectric's test_config.properties.
set -euo pipefail
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/native $T/test-config/com/android/tools

# AARs (copied by maven-dependency-plugin into target/aars): classes.jar and libs/*.jar go to the
# class path; androidx.test ones go to the test classes only.
RES_ARGS=() ; PKGS=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && unzip -q -o "../../../$aar")
    out=$T/classes; case "$name" in androidx.test*) out=$T/test-classes;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PKGS[*]:-}")
EXTRA="cn.wo.account${EXTRA:+:$EXTRA}"

# R classes and the packaged resources.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_ >/dev/null
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-config/com/android/tools/test_config.properties
# The manifest itself too: Robolectric registers the manifest's broadcast receivers only from it.
echo "android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml" >> $T/test-config/com/android/tools/test_config.properties

# The stand-in server's certificate, with every stub host as subjectAltName (remade when the hosts change).
if [ ! -f $T/stub.p12 ] || [ stubs/hosts -nt $T/stub.p12 ]; then
  rm -f $T/stub.p12
  SAN=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' stubs/hosts)
  keytool -genkeypair -keystore $T/stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "san=${SAN%,}" >/dev/null 2>&1
fi

# The native library stand-in.
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  lib=$T/native/lib$(basename "$c" .c).so
  if [ ! -f "$lib" ] || [ "$c" -nt "$lib" ]; then
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$lib" "$c"
  fi
done
