package app.login.ui;

/**
 * Configuration of the one-key login page in fallback mode; it carries no settings of its own.
 */
public class AuthConfig {
}
