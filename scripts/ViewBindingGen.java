/*
 * Generates Java view-binding sources from layout XML in three steps. First, main scans every
 * source directory for imports of classes ending in Binding from a package ending in .databinding,
 * to learn which package each binding belongs in. Then walk collects the id-bearing views of each
 * layout, and source renders the class text, calling type and fieldType to name field types. The
 * package map from the first step is also used when an include names another layout, so the
 * included binding's type matches the package its own class is written to.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a view-binding class for each layout, as Android's view binding does: one class per layout
 * named after it, a field per view with an id, inflate(), bind() and getRoot(). A binding goes to
 * the databinding package that the sources import it from; a layout that no source imports goes to
 * the default package.
 * Usage: java ViewBindingGen.java RES_DIR SOURCE_DIR... OUT_DIR R_PACKAGE DEFAULT_PACKAGE
 */
public class ViewBindingGen {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        // Arguments are read from both ends: args[0] is the res directory, the last three are the
        // output directory, R package and default package, and everything in between is a source
        // directory; with five arguments only args[1] is scanned.
        File res = new File(args[0]);
        File out = new File(args[args.length - 3]);
        String rPackage = args[args.length - 2];
        String defaultPackage = args[args.length - 1];
        Map<String, String> packages = new LinkedHashMap<>();
        // Group 1 is the package, which must end in .databinding, and group 2 the class, so
        // "import a.b.databinding.MainBinding;" maps MainBinding to a.b.databinding. A class
        // imported from two packages keeps the last one seen, since put overwrites.
        Pattern imp = Pattern.compile("import\\s+([\\w.]+\\.databinding)\\.(\\w+Binding)\\s*;");
        for (int i = 1; i < args.length - 3; i++) {
            List<File> files = new ArrayList<>();
            collect(new File(args[i]), files);
            for (File f : files) {
                Matcher m = imp.matcher(Files.readString(f.toPath()));
                while (m.find()) packages.put(m.group(2), m.group(1));
            }
        }
        // A missing or unreadable layout directory gives null, and main returns without writing
        // anything.
        File[] layouts = new File(res, "layout").listFiles((d, n) -> n.endsWith(".xml"));
        if (layouts == null) return;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness getAttributeNS would not find android:id, and no view would
        // get a field.
        factory.setNamespaceAware(true);
        for (File layout : layouts) {
            // For activity_main.xml, name is activity_main and cls is ActivityMainBinding; name is
            // also the R.layout field that the generated inflate uses.
            String name = layout.getName().replace(".xml", "");
            String cls = camel(name, true) + "Binding";
            // A binding that no source imports goes to the default package.
            String pkg = packages.getOrDefault(cls, defaultPackage);
            Element root = factory.newDocumentBuilder().parse(layout).getDocumentElement();
            Map<String, String[]> views = new LinkedHashMap<>();
            walk(root, views);
            // The package becomes nested directories, e.g. a.b.databinding becomes a/b/databinding
            // under OUT_DIR.
            File dir = new File(out, pkg.replace('.', '/'));
            dir.mkdirs();
            // The root tag sets the rootView type, and a merge root switches inflate to the form
            // that takes a parent.
            Files.writeString(new File(dir, cls + ".java").toPath(),
                    source(pkg, cls, type(root.getTagName()), root.getTagName().equals("merge"), views, rPackage, name, packages, defaultPackage));
        }
    }

    /**
     * Recurses depth-first. listFiles returns null for anything that is not a readable directory,
     * so such a path is treated as a file and kept only if it ends in .java.
     */
    private static void collect(File f, List<File> files) {
        File[] children = f.listFiles();
        if (children == null) {
            if (f.getName().endsWith(".java")) files.add(f);
            return;
        }
        for (File c : children) collect(c, files);
    }

    /** Each view with an id: field name, then its type, or the layout an include names. */
    private static void walk(Element e, Map<String, String[]> views) {
        // getAttributeNS yields an empty string when android:id is absent, so the prefix test
        // skips views without an id, just as it skips ids in other forms such as @android:id/.
        String id = e.getAttributeNS(ANDROID, "id");
        if (id.startsWith("@+id/") || id.startsWith("@id/")) {
            // The text after the slash is the R.id name; camel turns e.g. cp_item_text into the
            // field cpItemText.
            String idName = id.substring(id.indexOf('/') + 1);
            String field = camel(idName, false);
            // An include stores no view type but the layout it pulls in, so fieldType can later
            // name that layout's binding class; the layout attribute is read without a namespace.
            if (e.getTagName().equals("include")) {
                String layout = e.getAttribute("layout").replace("@layout/", "");
                // putIfAbsent keeps the first view in document order when two ids camel-case to
                // the same field name, so later duplicates get no field.
                views.putIfAbsent(field, new String[]{idName, null, layout});
            } else if (!e.getTagName().equals("fragment")) {
                views.putIfAbsent(field, new String[]{idName, type(e.getTagName()), null});
            }
        }
        // Pre-order traversal over element children only, so fields follow the order the views
        // appear in the file.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) walk((Element) n, views);
        }
    }

    /**
     * A tag with a dot is a fully qualified custom view and is used unchanged; bare tags map to
     * android.view, android.webkit or, by default, android.widget.
     */
    private static String type(String tag) {
        if (tag.contains(".")) return tag;
        switch (tag) {
            case "View": case "ViewGroup": case "ViewStub": case "SurfaceView": case "TextureView":
                return "android.view." + tag;
            case "WebView":
                return "android.webkit." + tag;
            // A merge or include root has no concrete view class, so the root is typed as plain
            // View.
            case "merge": case "include":
                return "android.view.View";
            default:
                return "android.widget." + tag;
        }
    }

    /**
     * Splits on underscores and skips empty parts, so leading, trailing and doubled underscores
     * vanish. Each part after the first gets an upper-case initial, and so does the first when
     * upper is true; the rest of each part is kept as is. Example: "item_file_history" gives
     * ItemFileHistory with true and itemFileHistory with false.
     */
    private static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) {
            if (part.isEmpty()) continue;
            b.append(b.length() == 0 && !upper ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return b.toString();
    }

    /**
     * Walks views three times, for fields, the constructor and bind; the LinkedHashMap order keeps
     * constructor parameters and bind arguments lined up with the fields.
     */
    private static String source(String pkg, String cls, String rootType, boolean merge, Map<String, String[]> views,
                                 String rPackage, String layout, Map<String, String> packages, String defaultPackage) {
        StringBuilder s = new StringBuilder();
        s.append("// Generated from res/layout/").append(layout).append(".xml by scripts/ViewBindingGen.java.\n");
        s.append("package ").append(pkg).append(";\n\n");
        s.append("public final class ").append(cls).append(" implements androidx.viewbinding.ViewBinding {\n");
        s.append("    private final ").append(rootType).append(" rootView;\n");
        for (Map.Entry<String, String[]> v : views.entrySet()) {
            s.append("    public final ").append(fieldType(v.getValue(), packages, defaultPackage))
                    .append(' ').append(v.getKey()).append(";\n");
        }
        s.append("\n    private ").append(cls).append("(").append(rootType).append(" rootView");
        for (Map.Entry<String, String[]> v : views.entrySet()) {
            s.append(", ").append(fieldType(v.getValue(), packages, defaultPackage)).append(' ').append(v.getKey());
        }
        s.append(") {\n        this.rootView = rootView;\n");
        for (String f : views.keySet()) s.append("        this.").append(f).append(" = ").append(f).append(";\n");
        s.append("    }\n\n");
        s.append("    @Override\n    public ").append(rootType).append(" getRoot() {\n        return rootView;\n    }\n\n");
        if (merge) {
            // A <merge> layout has no root of its own: as in Android's view binding, it is inflated
            // into a parent, which becomes the binding's root.
            s.append("    public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater, ")
                    .append("android.view.ViewGroup parent) {\n")
                    .append("        if (parent == null) throw new NullPointerException(\"parent\");\n")
                    .append("        inflater.inflate(").append(rPackage).append(".R.layout.").append(layout).append(", parent);\n")
                    .append("        return bind(parent);\n    }\n\n");
        } else {
            // The one-argument form inflates with no parent and no attach.
            s.append("    public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater) {\n")
                    .append("        return inflate(inflater, null, false);\n    }\n\n");
            // The layout is always inflated with attach false, so the parent only supplies layout
            // params; the root is then added by hand when attachToParent is true.
            s.append("    public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater, ")
                    .append("android.view.ViewGroup parent, boolean attachToParent) {\n")
                    .append("        android.view.View root = inflater.inflate(").append(rPackage).append(".R.layout.")
                    .append(layout).append(", parent, false);\n")
                    .append("        if (attachToParent) parent.addView(root);\n")
                    .append("        return bind(root);\n    }\n\n");
        }
        s.append("    public static ").append(cls).append(" bind(android.view.View rootView) {\n");
        // args opens the constructor call with the cast root, each view appends one argument, and
        // the final return closes the call. With a TextView title and an include list of item_row,
        // the result reads return new XBinding((T) rootView, title,
        // pkg.ItemRowBinding.bind(list));
        StringBuilder args = new StringBuilder("((").append(rootType).append(") rootView");
        for (Map.Entry<String, String[]> v : views.entrySet()) {
            String[] view = v.getValue();
            String type = fieldType(view, packages, defaultPackage);
            String find = "rootView.findViewById(" + rPackage + ".R.id." + view[0] + ")";
            // Every id is required: a missing view throws NullPointerException naming the id. An
            // include's view is found as a plain View and handed to the included binding's bind,
            // so the field holds that binding rather than the view.
            if (view[2] != null) {
                s.append("        android.view.View ").append(v.getKey()).append(" = ").append(find).append(";\n");
                s.append("        if (").append(v.getKey()).append(" == null) throw new NullPointerException(\"Missing required view with ID: ")
                        .append(view[0]).append("\");\n");
                args.append(", ").append(type).append(".bind(").append(v.getKey()).append(")");
            } else {
                s.append("        ").append(type).append(' ').append(v.getKey()).append(" = ").append(find).append(";\n");
                s.append("        if (").append(v.getKey()).append(" == null) throw new NullPointerException(\"Missing required view with ID: ")
                        .append(view[0]).append("\");\n");
                args.append(", ").append(v.getKey());
            }
        }
        s.append("        return new ").append(cls).append(args).append(");\n    }\n}\n");
        return s.toString();
    }

    /**
     * For an include, the type is the included layout's binding class, looked up in the same
     * package map main uses, so it names the class main writes for that layout.
     */
    private static String fieldType(String[] view, Map<String, String> packages, String defaultPackage) {
        if (view[2] == null) return view[1];
        String cls = camel(view[2], true) + "Binding";
        return packages.getOrDefault(cls, defaultPackage) + "." + cls;
    }
}
