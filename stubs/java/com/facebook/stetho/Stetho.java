/*
 * initialize only stores the initializer, which keeps just the context; the builder's enable calls
 * ignore their arguments, and the default providers return the context itself.
 */
package com.facebook.stetho;

import android.content.Context;

/**
 * Stand-in for Stetho (a debugging bridge to a desktop browser), which no registry serves here.
 * It keeps the initializer it is given and inspects nothing.
 */
public class Stetho {

    private static Initializer initializer;

    public static InitializerBuilder newInitializerBuilder(Context context) {
        return new InitializerBuilder(context);
    }

    public static Object defaultDumperPluginsProvider(Context context) {
        return context;
    }

    public static Object defaultInspectorModulesProvider(Context context) {
        return context;
    }

    public static void initialize(Initializer initializer) {
        Stetho.initializer = initializer;
    }

    public static class Initializer {
        final Context context;

        Initializer(Context context) {
            this.context = context;
        }
    }

    public static class InitializerBuilder {
        private final Context context;

        InitializerBuilder(Context context) {
            this.context = context;
        }

        public InitializerBuilder enableDumpapp(Object plugins) {
            return this;
        }

        public InitializerBuilder enableWebKitInspector(Object modules) {
            return this;
        }

        public Initializer build() {
            return new Initializer(context);
        }
    }
}
