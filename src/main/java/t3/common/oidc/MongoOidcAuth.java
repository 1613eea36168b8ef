/*
 * Adds MONGODB-OIDC sign-in to the synchronous driver by wrapping its stream factory: each socket,
 * once open, sends saslStart with the principal, reads the identity provider details from the
 * answer, gets a token through accessToken and sends it with saslContinue before the driver uses
 * the stream. Tokens and their renewal time are shared by all sockets of one instance under its
 * monitor; a refused token is marked stale so the next socket signs in again.
 */
package t3.common.oidc;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bson.BsonBinary;
import org.bson.BsonBinaryWriter;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.ByteBuf;
import org.bson.ByteBufNIO;
import org.bson.RawBsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;
import org.pmw.tinylog.Logger;

import com.mongodb.ServerAddress;
import com.mongodb.connection.AsyncCompletionHandler;
import com.mongodb.connection.Stream;
import com.mongodb.connection.StreamFactory;

/**
 * MONGODB-OIDC for a connection whose URI names it (authMechanism=MONGODB-OIDC; the user before
 * the host is the principal, authMechanismProperties=DEVICE_FLOW:true picks the device flow).
 * Each new socket runs the SASL conversation before the driver uses it: the server names its
 * identity provider, AuthService signs in there (refresh token first, else the browser or device
 * flow) and the access token goes back to the server. The tokens are kept for the connection's
 * later sockets until they expire.
 */
public class MongoOidcAuth {
    private static final String MECHANISM = "MONGODB-OIDC";
    /**
     * One counter shared by all streams, so each command sent here takes a fresh request id.
     */
    private static final AtomicInteger REQUEST_IDS = new AtomicInteger(1 << 20);

    private final String principal;
    private final boolean deviceFlow;
    private final AuthService authService;
    /**
     * Kept after expiry so its refresh token can be offered to the next sign-in.
     */
    private LoginResult tokens;
    /**
     * Epoch milliseconds until which tokens is handed out; 0 forces a new sign-in.
     */
    private long expiresAt;

    public MongoOidcAuth(String uri, AuthService authService) {
        this.principal = principal(uri);
        // Also matches the percent-encoded DEVICE_FLOW%3Atrue; it is a substring test over the
        // whole URI.
        this.deviceFlow = uri.replace("%3A", ":").contains("DEVICE_FLOW:true");
        this.authService = authService;
    }

    public static boolean isOidc(String uri) {
        return uri.contains("authMechanism=" + MECHANISM);
    }

    /** The URI without the OIDC user and options, as the driver takes it. */
    public static String driverUri(String uri) {
        if (!isOidc(uri)) {
            return uri;
        }
        String result = uri.replaceFirst("^(mongodb(\\+srv)?://)[^@/]*@", "$1");
        result = result.replaceAll("(?<=[?&])authMechanism(Properties)?=[^&]*&?", "");
        return result.replaceAll("[?&]$", "");
    }

    private static String principal(String uri) {
        int start = uri.indexOf("://") + 3;
        int at = uri.indexOf('@', start);
        int slash = uri.indexOf('/', start);
        // No @, or a / before it, means no principal, and saslStart then goes without n.
        if (at < 0 || (slash >= 0 && slash < at)) {
            return null;
        }
        // The colon split happens before decoding, so a%3Ab:pw@h gives the principal a:b.
        return URLDecoder.decode(uri.substring(start, at).split(":")[0], StandardCharsets.UTF_8);
    }

    /** Wraps the driver's stream factory so that each stream signs in when it opens. */
    public StreamFactory wrap(StreamFactory factory) {
        return address -> new AuthenticatingStream(factory.create(address));
    }

    /** The access token for the server's identity provider: kept, refreshed, or from a new sign-in. */
    synchronized String accessToken(BsonDocument idpInfo) throws IOException {
        // While unexpired the cached token is returned; being synchronized, a socket opening
        // during another's sign-in waits and then reuses that result.
        if (tokens != null && System.currentTimeMillis() < expiresAt) {
            return tokens.getAccessToken();
        }
        List<String> scopes = new ArrayList<>();
        if (idpInfo.containsKey("requestScopes")) {
            for (BsonValue scope : idpInfo.getArray("requestScopes")) {
                scopes.add(scope.asString().getValue());
            }
        }
        // issuer and clientId must be strings in the payload, or getString throws and open reports
        // an IOException. The last refresh token goes along even after expiry; nonce is never
        // required here.
        LoginResult result = authService.authenticate(new OidcSessionContext(idpInfo.getString("issuer").getValue(),
                idpInfo.getString("clientId").getValue(), scopes, deviceFlow, true, false,
                tokens == null ? null : tokens.getRefreshToken()));
        if (result.hasError()) {
            throw new IOException("OIDC sign-in failed: " + result.getError());
        }
        // With expiresIn 3600 the token below is reused for 3540 seconds.
        tokens = result;
        // Renewed a minute before the provider's expiry; without one, after five minutes.
        expiresAt = System.currentTimeMillis() + (result.getExpiresIn() == null ? 300_000L : (result.getExpiresIn() - 60) * 1000L);
        return tokens.getAccessToken();
    }

    /**
     * Only the expiry is cleared; tokens stays, so the next sign-in still offers its refresh
     * token.
     */
    private synchronized void forgetAccessToken() {
        expiresAt = 0;
    }

    private void authenticate(Stream stream) throws IOException {
        // The first SASL payload holds n set to the principal, or is empty when the URI named
        // none.
        BsonDocument step1 = new BsonDocument();
        if (principal != null) {
            step1.put("n", new BsonString(principal));
        }
        BsonDocument reply = command(stream, new BsonDocument("saslStart", new BsonInt32(1))
                .append("mechanism", new BsonString(MECHANISM))
                .append("payload", new BsonBinary(toBytes(step1)))
                .append("$db", new BsonString("$external")));
        // The server's payload holds the identity provider details that accessToken reads.
        BsonDocument idpInfo = new RawBsonDocument(reply.getBinary("payload").getData());
        BsonDocument jwt = new BsonDocument("jwt", new BsonString(accessToken(idpInfo)));
        try {
            command(stream, new BsonDocument("saslContinue", new BsonInt32(1))
                    .append("conversationId", reply.get("conversationId"))
                    .append("payload", new BsonBinary(toBytes(jwt)))
                    .append("$db", new BsonString("$external")));
        } catch (IOException e) {
            // Marks the token stale before rethrowing, so the next socket does not resend a
            // rejected token.
            forgetAccessToken();
            throw e;
        }
        Logger.info("OIDC: signed in to {} as {}", stream.getAddress(), principal);
    }

    /** Sends one OP_MSG command and reads its answer; an answer without ok: 1 throws. */
    private static BsonDocument command(Stream stream, BsonDocument command) throws IOException {
        byte[] body = toBytes(command);
        // OP_MSG, little-endian: a 16-byte header (length, request id, responseTo 0, opcode 2013),
        // 4 flag bytes and a section-kind byte 0, hence 21 bytes before the body; a 100-byte body
        // makes a 121-byte message.
        ByteBuffer message = ByteBuffer.allocate(21 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        message.putInt(21 + body.length).putInt(REQUEST_IDS.incrementAndGet()).putInt(0).putInt(2013).putInt(0).put((byte) 0).put(body);
        message.flip();
        stream.write(List.of(new ByteBufNIO(message)));
        // The reply header's first int is the whole reply's length, so the rest is read in one
        // call.
        ByteBuf header = stream.read(16).order(ByteOrder.LITTLE_ENDIAN);
        int length = header.getInt();
        header.release();
        ByteBuf answer = stream.read(length - 16).order(ByteOrder.LITTLE_ENDIAN);
        // Skips the flag bits and section-kind byte; all remaining bytes are read as one document.
        answer.getInt();
        answer.get();
        byte[] bytes = new byte[answer.remaining()];
        answer.get(bytes);
        answer.release();
        BsonDocument reply = new RawBsonDocument(bytes);
        // A missing ok or any value but 1 throws, with errmsg if present, else the whole reply as
        // JSON.
        if (!reply.containsKey("ok") || reply.get("ok").asNumber().intValue() != 1) {
            throw new IOException("OIDC authentication failed: " + (reply.containsKey("errmsg") ? reply.getString("errmsg").getValue() : reply.toJson()));
        }
        return reply;
    }

    private static byte[] toBytes(BsonDocument document) {
        BasicOutputBuffer buffer = new BasicOutputBuffer();
        new BsonDocumentCodec().encode(new BsonBinaryWriter(buffer), document, EncoderContext.builder().build());
        return buffer.toByteArray();
    }

    /** A driver stream that signs in right after it opens. */
    private final class AuthenticatingStream implements Stream {
        private final Stream delegate;

        AuthenticatingStream(Stream delegate) {
            this.delegate = delegate;
        }

        @Override
        public void open() throws IOException {
            delegate.open();
            // Any IOException or RuntimeException from signing in closes the socket and reaches
            // the driver as an IOException, so the driver never gets the stream unauthenticated.
            try {
                authenticate(delegate);
            } catch (IOException | RuntimeException e) {
                delegate.close();
                throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
            }
        }

        @Override
        public void openAsync(AsyncCompletionHandler<Void> handler) {
            // Fails through the handler rather than throwing; nothing is opened or signed in.
            handler.failed(new UnsupportedOperationException("MONGODB-OIDC needs the synchronous driver"));
        }

        @Override
        public void write(List<ByteBuf> buffers) throws IOException {
            delegate.write(buffers);
        }

        @Override
        public ByteBuf read(int numBytes) throws IOException {
            return delegate.read(numBytes);
        }

        @Override
        public boolean supportsAdditionalTimeout() {
            return delegate.supportsAdditionalTimeout();
        }

        @Override
        public ByteBuf read(int numBytes, int additionalTimeout) throws IOException {
            return delegate.read(numBytes, additionalTimeout);
        }

        @Override
        public void writeAsync(List<ByteBuf> buffers, AsyncCompletionHandler<Void> handler) {
            delegate.writeAsync(buffers, handler);
        }

        @Override
        public void readAsync(int numBytes, AsyncCompletionHandler<ByteBuf> handler) {
            delegate.readAsync(numBytes, handler);
        }

        @Override
        public ServerAddress getAddress() {
            return delegate.getAddress();
        }

        @Override
        public void close() {
            delegate.close();
        }

        @Override
        public boolean isClosed() {
            return delegate.isClosed();
        }

        @Override
        public ByteBuf getBuffer(int size) {
            return delegate.getBuffer(size);
        }
    }
}
