/*
 * A token is checked on every call by fetching the issuer's discovery document and then its key
 * set, and a failure of any step becomes error 18. That includes a bad signature or claim, an
 * unknown key or a network error.
 */
package stubs.mongo;

import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonBinaryWriter;
import org.bson.RawBsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

/**
 * The MONGODB-OIDC SASL exchange of the MongoDB stand-in (saslStart, saslContinue on $external):
 * without a token it names its identity provider (issuer -Dnimbus.oidc.issuer=, default
 * http://127.0.0.1:8767, client id -Dnimbus.oidc.clientId=, default nimbus-desk); a token must be
 * a JWT that the issuer signed (RS256, checked against the issuer's JWKS), for that client id and
 * not expired.
 */
final class OidcSasl {
    private OidcSasl() {
    }

    static boolean handles(String command, Document query) {
        return ("saslStart".equals(command) && "MONGODB-OIDC".equals(query.get("mechanism")))
                || ("saslContinue".equals(command) && Integer.valueOf(2600).equals(query.get("conversationId")));
    }

    static Document handle(Document query) {
        BsonDocument payload = new RawBsonDocument(((BinData) query.get("payload")).getData());
        String issuer = System.getProperty("nimbus.oidc.issuer", "http://127.0.0.1:8767");
        String clientId = System.getProperty("nimbus.oidc.clientId", "nimbus-desk");
        Document reply = new Document("conversationId", 2600);
        if (!payload.containsKey("jwt")) {
            reply.put("done", false);
            reply.put("payload", new BinData(bytes(new BsonDocument("issuer", new BsonString(issuer))
                    .append("clientId", new BsonString(clientId)))));
        } else {
            verify(payload.getString("jwt").getValue(), issuer, clientId);
            reply.put("done", true);
            reply.put("payload", new BinData(new byte[0]));
        }
        reply.put("ok", 1.0);
        return reply;
    }

    /** The token's subject, once its signature, issuer, audience and expiry hold. */
    private static String verify(String jwt, String issuer, String clientId) {
        try {
            String[] parts = jwt.split("\\.");
            JsonObject header = JsonParser.parseString(decode(parts[0])).getAsJsonObject();
            JsonObject claims = JsonParser.parseString(decode(parts[1])).getAsJsonObject();
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key(issuer, header.get("kid").getAsString()));
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!"RS256".equals(header.get("alg").getAsString()) || !signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                throw new IllegalArgumentException("bad signature");
            }
            if (!issuer.equals(claims.get("iss").getAsString()) || !clientId.equals(claims.get("aud").getAsString())
                    || claims.get("exp").getAsLong() * 1000 < System.currentTimeMillis()) {
                throw new IllegalArgumentException("wrong issuer, audience or expired");
            }
            return claims.get("sub").getAsString();
        } catch (Exception e) {
            throw new MongoServerError(18, "AuthenticationFailed", "Authentication failed: " + e.getMessage());
        }
    }

    private static PublicKey key(String issuer, String kid) throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        JsonObject discovery = JsonParser.parseString(http.send(HttpRequest.newBuilder(
                URI.create(issuer + "/.well-known/openid-configuration")).build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
        JsonObject jwks = JsonParser.parseString(http.send(HttpRequest.newBuilder(
                URI.create(discovery.get("jwks_uri").getAsString())).build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
        for (JsonElement element : jwks.getAsJsonArray("keys")) {
            JsonObject jwk = element.getAsJsonObject();
            if (kid.equals(jwk.get("kid").getAsString())) {
                return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                        new BigInteger(1, Base64.getUrlDecoder().decode(jwk.get("n").getAsString())),
                        new BigInteger(1, Base64.getUrlDecoder().decode(jwk.get("e").getAsString()))));
            }
        }
        throw new IllegalArgumentException("unknown key " + kid);
    }

    private static String decode(String part) {
        return new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(BsonDocument document) {
        BasicOutputBuffer buffer = new BasicOutputBuffer();
        new BsonDocumentCodec().encode(new BsonBinaryWriter(buffer), document, EncoderContext.builder().build());
        return buffer.toByteArray();
    }
}
