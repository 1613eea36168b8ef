/*
 * Builds a fresh XStream on every call, with a type allow-list and the script model's converters
 * registered.
 */
package t3.utils;

import com.thoughtworks.xstream.XStream;

import t3.dataman.gui.scriptmodel.ScriptJob;

/**
 * The XStream that the application's saved files are read and written with: it reads only the
 * application's own types and the JDK's plain ones, and knows the aliases of the saved classes.
 */
public final class XStreamFactory {
    private XStreamFactory() {
    }

    public static XStream createXStream() {
        XStream xstream = new XStream();
        // The double-star wildcards match these packages and all their subpackages; types outside
        // the allow-list are refused when reading.
        xstream.allowTypesByWildcard(new String[] {"t3.**", "app.**", "java.util.**"});
        // Listed separately because the class name of byte[] matches none of the package
        // wildcards.
        xstream.allowTypes(new Class[] {byte[].class});
        ScriptJob.registerConverters(xstream);
        return xstream;
    }
}
