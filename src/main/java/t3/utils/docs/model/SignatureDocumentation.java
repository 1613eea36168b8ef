package t3.utils.docs.model;

import com.google.gson.Gson;

/**
 * The signature and documentation text of a completion, carried as JSON.
 */
public final class SignatureDocumentation {
	private static final Gson GSON = new Gson();

	private final String signature;
	private final String documentation;

	private SignatureDocumentation(String signature, String documentation) {
		this.signature = signature;
		this.documentation = documentation;
	}

	public static SignatureDocumentation of(String signature, String documentation) {
		return new SignatureDocumentation(signature, documentation);
	}

	public String toJson() {
		return GSON.toJson(this);
	}
}
