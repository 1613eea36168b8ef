/*
 * An XStream converter that stores LicenseInformation in MapConverter's map layout. When writing,
 * it turns the object into a map with toMap and lets the parent class write the entries. When
 * reading, populateMap fills a fresh HashMap with the stored entries, and fromMap builds the
 * object from them.
 */
package t3.common.license2;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;
import java.util.Map;

/**
 * An XStream converter strategy for LicenseInformation objects,
 * storing them as maps.
 */
public class LicenseInformationConverter extends MapConverter {
    public LicenseInformationConverter(Mapper mapper) {
        super(mapper);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        LicenseInformation license = (LicenseInformation) source;
        super.marshal(license.toMap(), writer, context);
    }

    public LicenseInformation readLicense(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Map map = new HashMap();
        populateMap(reader, context, map);
        return LicenseInformation.fromMap(map);
    }

    /**
     * Also accepts subclasses, but marshal writes only the fields that toMap knows.
     */
    public boolean canConvert(Class type) {
        return (LicenseInformation.class.isAssignableFrom(type));
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return readLicense(reader, context);
    }
}
