/*
 * Holds the details read from a license as nullable fields and converts them to and from a plain
 * map. Setters return the same object, so calls can be chained. The four boolean flags are stored
 * as Boolean wrappers, which lets an unset flag (null) stay distinct from an explicit false. toMap
 * and fromMap define the stored form: the edition becomes its enum name, the expiry becomes epoch
 * milliseconds, and null fields are left out. registerConverters plugs LicenseInformationConverter
 * into XStream, which relies on that map form for reading and writing.
 */
package t3.common.license2;

import com.thoughtworks.xstream.XStream;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.utils.Edition;
import t3.utils.time.TimeFormatter;

/**
 * Holds information gathered from a license.
 */
public class LicenseInformation {
    private String licenseId = null;
    private Edition edition = null;
    private String holder = null;

    private Instant expiresAt = null;

    /**
     * A null flag means it was never set. toMap leaves it out, and equals treats it as different
     * from an explicit false, while the getters report both as false.
     */
    private Boolean proofOfConcept = null;
    private Boolean project = null;
    private Boolean nonCommercial = null;

    private Boolean educational = null;

    public String getLicenseId() {
        return licenseId;
    }

    public LicenseInformation setLicenseId(String licenseId) {
        this.licenseId = licenseId;
        return this;
    }

    public Edition getEdition() {
        return edition;
    }

    public LicenseInformation setEdition(Edition edition) {
        this.edition = edition;
        return this;
    }

    public String getHolder() {
        return holder;
    }

    public LicenseInformation setHolder(String holder) {
        this.holder = holder;
        return this;
    }

    public Instant getExpiresAt() {
        return expiresAt;
    }

    public LicenseInformation setExpiresAt(Instant expiresAt) {
        this.expiresAt = expiresAt;
        return this;
    }

    public boolean isProofOfConcept() {
        return Boolean.TRUE.equals(proofOfConcept);
    }

    public LicenseInformation setProofOfConcept(boolean value) {
        this.proofOfConcept = value;
        return this;
    }

    public boolean isProject() {
        return Boolean.TRUE.equals(project);
    }

    public LicenseInformation setProject(boolean value) {
        this.project = value;
        return this;
    }

    public boolean isNonCommercial() {
        return Boolean.TRUE.equals(nonCommercial);
    }

    public LicenseInformation setNonCommercial(boolean value) {
        this.nonCommercial = value;
        return this;
    }

    /**
     * Returns a boxed Boolean, but Boolean.TRUE.equals never yields null, so the result is always
     * true or false.
     */
    public Boolean isEducational() {
        return Boolean.TRUE.equals(educational);
    }

    public LicenseInformation setEducational(boolean value) {
        this.educational = value;
        return this;
    }

    @Override
    public String toString() {
        // Without an edition, the other fields are not shown, even if they are set.
        if (edition == null) {
            return "{ no license }";
        }

        List<String> flags = new ArrayList<>();
        if (isProofOfConcept()) {
            flags.add("proof-of-concept");
        }
        if (isProject()) {
            flags.add("project");
        }
        if (isNonCommercial()) {
            flags.add("non-commercial");
        }
        if (isEducational()) {
            flags.add("educational");
        }

        // For example, id "L1", no holder, no expiry and only project set gives { id = "L1",
        // edition = <edition>, holder = ?, expires = ?, flags = project }.
        return String.format("{ id = %s, edition = %s, holder = %s, expires = %s%s }",
            licenseId != null ? String.format("\"%s\"", licenseId) : "?",
            edition != null ? edition.toString() : "?",
            holder != null ? String.format("\"%s\"", holder) : "?",
            expiresAt != null ? String.format("%s UTC", TimeFormatter.format(expiresAt)) : "?",
            !flags.isEmpty() ? String.format(", flags = %s", String.join(", ", flags)) : ""
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LicenseInformation that = (LicenseInformation) o;
        // The edition is compared by identity, which is enough for enum constants. The flags are
        // compared as wrappers, so an unset flag and an explicit false make two objects unequal.
        return Objects.equals(licenseId, that.licenseId) && edition == that.edition &&
            Objects.equals(holder, that.holder) && Objects.equals(expiresAt, that.expiresAt) &&
            Objects.equals(proofOfConcept, that.proofOfConcept) &&
            Objects.equals(project, that.project) && Objects.equals(nonCommercial, that.nonCommercial)
            && Objects.equals(educational, that.educational)
            ;
    }

    @Override
    public int hashCode() {
        return Objects.hash(licenseId, edition, holder, expiresAt, proofOfConcept, project, nonCommercial, educational);
    }

    /**
     * Must be applied to an XStream instance before it reads or writes this class; otherwise
     * XStream would not use the map-based converter.
     */
    public static void registerConverters(XStream xstream) {
        xstream.aliasType("LicenseInformation", LicenseInformation.class);

        xstream.registerConverter(new LicenseInformationConverter(xstream.getMapper()));
    }


    public static LicenseInformation fromMap(Map map) {
        // The casts expect the types toMap writes: String, Long and Boolean. Other types throw
        // ClassCastException, and an unknown edition name makes Edition.valueOf throw
        // IllegalArgumentException.
        String edition = (String) map.get("edition");
        Long expiresAt = (Long) map.get("expiresAt");

        LicenseInformation license = new LicenseInformation()
            .setLicenseId((String) map.get("licenseId"))
            .setEdition(edition != null ? Edition.valueOf(edition) : null)
            .setHolder((String) map.get("holder"))
            .setExpiresAt(expiresAt != null ? Instant.ofEpochMilli(expiresAt) : null);

        {
            // An absent key leaves the flag null rather than false, so reading back the output of
            // toMap restores the same unset state.
            Boolean proofOfConcept = (Boolean) map.get("proofOfConcept");
            if (proofOfConcept != null) {
                license.setProofOfConcept(proofOfConcept);
            }
        }
        {
            Boolean project = (Boolean) map.get("project");
            if (project != null) {
                license.setProject(project);
            }
        }
        {
            Boolean nonCommercial = (Boolean) map.get("nonCommercial");
            if (nonCommercial != null) {
                license.setNonCommercial(nonCommercial);
            }
        }
        {
            Boolean educational = (Boolean) map.get("educational");
            if (educational != null) {
                license.setEducational(educational);
            }
        }

        return license;
    }

    /**
     * Only non-null fields become keys. The expiry is truncated to whole milliseconds, so an
     * Instant with finer precision does not come back equal after fromMap.
     */
    final Map toMap() {
        Map map = new HashMap();

        if (licenseId != null) {
            map.put("licenseId", licenseId);
        }

        if (edition != null) {
            map.put("edition", edition.name());
        }

        if (holder != null) {
            map.put("holder", holder);
        }

        if (expiresAt != null) {
            map.put("expiresAt", expiresAt.toEpochMilli());
        }

        if (proofOfConcept != null) {
            map.put("proofOfConcept", proofOfConcept);
        }

        if (project != null) {
            map.put("project", project);
        }

        if (nonCommercial != null) {
            map.put("nonCommercial", nonCommercial);
        }

        if (educational != null) {
            map.put("educational", educational);
        }

        return map;
    }
}
