/*
 * Pairs a View with an int position and a LoginUiListener. The values are gathered on the nested
 * builder, then build() copies them into a binding that has getters but no setters.
 */
package app.login.ui;

import android.view.View;

public class LoginViewBinding {
    private LoginUiListener listener;

    private int position;

    private View view;

    public static class LoginViewBindingBuilder {
        private LoginUiListener listener;

        private int position;

        private View view;

        /**
         * Each call creates a new binding from the builder's current values. Fields never set stay
         * null, and position stays 0.
         */
        public LoginViewBinding build() {
            return new LoginViewBinding(this);
        }

        public LoginViewBindingBuilder setListener(LoginUiListener listener) {
            this.listener = listener;
            return this;
        }

        public LoginViewBindingBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public LoginViewBindingBuilder setView(View view) {
            this.view = view;
            return this;
        }
    }

    private LoginViewBinding(LoginViewBindingBuilder builder) {
        this.listener = builder.listener;
        this.view = builder.view;
        this.position = builder.position;
    }

    public LoginUiListener getListener() {
        return this.listener;
    }

    public int getPosition() {
        return this.position;
    }

    public View getView() {
        return this.view;
    }
}
