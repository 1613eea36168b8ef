/*
 * Reads a licence file from its path and checks it through readVerified, which the trial and
 * standalone stores also use for their stored text. Any failure becomes null and is never thrown:
 * a missing path or non-regular file, a read error, a wrong line count, a decoding error or a
 * failed chain check. isValid calls getToken, so each check rereads and reverifies the file.
 */
package t3.common.licensing.types;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.pmw.tinylog.Logger;

import t3.common.lic2.Certificate3T;
import t3.common.license2.LicenseChainValidator;
import t3.common.license2.UsageToken;

/**
 * A licence file given on the command line: a usage token as two lines, the Base64 token
 * certificate and its chain joined with ';'. It is valid only if the chain verifies against the
 * built-in roots.
 */
public class LicenseFile {

    private final String path;

    public LicenseFile(String path) {
        this.path = path;
    }

    public boolean isValid() {
        return getToken() != null;
    }

    /**
     * The verified token of the file, or null if it cannot be read or does not verify.
     */
    public UsageToken getToken() {
        // A null path or a directory gives null without logging anything.
        if (path == null || !Files.isRegularFile(Path.of(path))) {
            return null;
        }
        try {
            return readVerified(Files.readString(Path.of(path), StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Parses the two-line form and verifies the chain; null on any failure.
     */
    public static UsageToken readVerified(String text) {
        if (text == null) {
            return null;
        }
        // Splits the same way as LicenseInstaller.parseToken: trimmed, split on any line break,
        // and exactly two lines required.
        String[] lines = text.trim().split("\\R");
        if (lines.length != 2) {
            return null;
        }
        try {
            Set<Certificate3T> chain = new HashSet<>();
            for (String chunk : lines[1].split(";")) {
                chain.add(Certificate3T.fromBase64Encoded(chunk));
            }
            UsageToken token = new UsageToken(Certificate3T.fromBase64Encoded(lines[0]), chain);
            // Its result is ignored, so failure must come as an exception, which the catch below
            // turns into null.
            LicenseChainValidator.verifyAgainstRoots(token);
            return token;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}
