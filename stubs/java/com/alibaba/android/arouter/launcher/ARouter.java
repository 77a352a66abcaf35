package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ARouter's launcher (com.alibaba:arouter-api). The real one is served, but it builds
 * its route table by scanning the app's dex files for the classes its annotation processor
 * generated, and this host runs the app from plain class files, with no dex. This one builds the
 * table from the manifest instead: for each of the app's activities it reads the @Route path from
 * the class file (@Route is kept in class files only, not visible to reflection) and maps the path
 * to the activity. Navigation then starts that activity with the postcard's extras; for a path
 * without a route it does what ARouter does: a "no route matched" toast while the app is
 * debuggable, and nothing else.
 */
public final class ARouter {
    private static final String ROUTE_DESCRIPTOR = "Lcom/alibaba/android/arouter/facade/annotation/Route;";
    private static ARouter instance;
    private Map<String, String> routes;

    private ARouter() {
    }

    public static synchronized ARouter getInstance() {
        if (instance == null) {
            instance = new ARouter();
        }
        return instance;
    }

    /**
     * The group is the path's first part, as ARouter takes it: "/web/load" is in group "web".
     */
    public Postcard build(String path) {
        int end = path.indexOf('/', 1);
        return new Postcard(path, end > 0 ? path.substring(1, end) : "");
    }

    public Object navigation(final Context context, final Postcard postcard) {
        String activityName = routes(context).get(postcard.getPath());
        if (activityName == null) {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "There's no route matched!\n" +
                                " Path = [" + postcard.getPath() + "]\n" +
                                " Group = [" + postcard.getGroup() + "]", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
        final Intent intent = new Intent().setClassName(context, activityName);
        intent.putExtras(postcard.getExtras());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
        return null;
    }

    private static void runInMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private synchronized Map<String, String> routes(Context context) {
        if (routes == null) {
            routes = new HashMap<>();
            try {
                ActivityInfo[] activities = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                if (activities != null) {
                    for (ActivityInfo activity : activities) {
                        String path = readRoutePath(context.getClassLoader(), activity.name);
                        if (path != null) {
                            routes.put(path, activity.name);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return routes;
    }

    /**
     * The path of the class's @Route, read from its class file; null when it has none.
     */
    private static String readRoutePath(ClassLoader classLoader, String className) {
        try (InputStream stream = classLoader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (stream == null) {
                return null;
            }
            DataInputStream in = new DataInputStream(stream);
            in.readInt(); // magic
            in.readUnsignedShort(); // minor version
            in.readUnsignedShort(); // major version
            int constantCount = in.readUnsignedShort();
            String[] utf8 = new String[constantCount];
            for (int i = 1; i < constantCount; i++) {
                int tag = in.readUnsignedByte();
                switch (tag) {
                    case 1: // Utf8
                        utf8[i] = in.readUTF();
                        break;
                    case 5: // Long
                    case 6: // Double
                        in.skipBytes(8);
                        i++; // takes two entries
                        break;
                    case 3: // Integer
                    case 4: // Float
                    case 9: // Fieldref
                    case 10: // Methodref
                    case 11: // InterfaceMethodref
                    case 12: // NameAndType
                    case 17: // Dynamic
                    case 18: // InvokeDynamic
                        in.skipBytes(4);
                        break;
                    case 15: // MethodHandle
                        in.skipBytes(3);
                        break;
                    default: // Class, String, MethodType, Module, Package
                        in.skipBytes(2);
                        break;
                }
            }
            in.skipBytes(6); // access flags, this class, super class
            in.skipBytes(2 * in.readUnsignedShort()); // interfaces
            skipMembers(in); // fields
            skipMembers(in); // methods
            int attributeCount = in.readUnsignedShort();
            for (int i = 0; i < attributeCount; i++) {
                String name = utf8[in.readUnsignedShort()];
                int length = in.readInt();
                if (!"RuntimeInvisibleAnnotations".equals(name)) {
                    in.skipBytes(length);
                    continue;
                }
                int annotationCount = in.readUnsignedShort();
                for (int a = 0; a < annotationCount; a++) {
                    boolean isRoute = ROUTE_DESCRIPTOR.equals(utf8[in.readUnsignedShort()]);
                    int pairCount = in.readUnsignedShort();
                    for (int p = 0; p < pairCount; p++) {
                        String element = utf8[in.readUnsignedShort()];
                        if (isRoute && "path".equals(element)) {
                            in.readUnsignedByte(); // 's', a string constant
                            return utf8[in.readUnsignedShort()];
                        }
                        skipElementValue(in);
                    }
                }
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void skipMembers(DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            in.skipBytes(6); // access flags, name, descriptor
            int attributeCount = in.readUnsignedShort();
            for (int j = 0; j < attributeCount; j++) {
                in.skipBytes(2);
                in.skipBytes(in.readInt());
            }
        }
    }

    private static void skipElementValue(DataInputStream in) throws IOException {
        int tag = in.readUnsignedByte();
        switch (tag) {
            case 'e': // enum: type and constant name
                in.skipBytes(4);
                break;
            case '@': // nested annotation
                in.skipBytes(2);
                int pairCount = in.readUnsignedShort();
                for (int i = 0; i < pairCount; i++) {
                    in.skipBytes(2);
                    skipElementValue(in);
                }
                break;
            case '[': // array
                int valueCount = in.readUnsignedShort();
                for (int i = 0; i < valueCount; i++) {
                    skipElementValue(in);
                }
                break;
            default: // a constant or a class
                in.skipBytes(2);
                break;
        }
    }
}
