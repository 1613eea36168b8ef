/*
 * Turns TypeScript language-service completions for a code snippet into CompletionEntry objects.
 * getCompletions loads the code into one lazily created FileLanguageService and asks for
 * completions at the offset. It fetches details only for function-like names that match the filter
 * text and are not yet cached. It then builds each entry with parentheses, a parameter signature
 * and JSON documentation. Details for global declared names persist across calls; dispose releases
 * the service, and reset passes through to it.
 */
package t3.utils.aggregate.fields;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.dataman.mongodb.shell.completion.CompletionMatcher;
import t3.utils.docs.model.SignatureDocumentation;
import t3.utils.typescript.CompletionEntryDetails;
import t3.utils.typescript.CompletionInfo;
import t3.utils.typescript.DisplayPart;
import t3.utils.typescript.FileLanguageService;
import t3.utils.typescript.TypeScriptCompletionEntry;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.typescript.TypeScriptException;

public class TypeScriptCompletionProvider {
    private FileLanguageService languageService;
    /**
     * Maps a completion name to its CompletionEntryDetails. It is filled only for global
     * completions whose modifiers contain declare, and it is never cleared, not even by reset.
     */
    private final Map cachedDetails;

    public TypeScriptCompletionProvider() {
        // A failure here is tolerated: getCompletions tries again, and returns an empty list while
        // no service exists.
        ensureLanguageService();

        this.cachedDetails = new HashMap();
    }

    public void dispose() {
        // An error while releasing the service is logged, not thrown.
        if (this.languageService != null) {
            try {
                this.languageService.dispose();
            } catch (TypeScriptException e) {
                Logger.info(e, "Could not release file language service");
            }
        }
    }

    public void reset() {
        if (this.languageService != null) {
            this.languageService.reset();
        }
    }

    public List getCompletions(String code, int offset, Future future) throws TypeScriptException, ExecutionException, InterruptedException {
        List completions = new ArrayList();

        FileLanguageService ls = ensureLanguageService();

        if (ls == null) {
            return completions;
        }

        // The space is appended at the end, so the offset into the original code still points at
        // the same text.
        ls.updateContent(code + " ");
        CompletionInfo tsCompletions = ls.getCompletions(offset);

        if (tsCompletions == null) {
            return completions;
        }

        // Blocks until the caller's future yields the filter text, and passes on its
        // ExecutionException or InterruptedException. A null or empty text keeps every name.
        String filteringText = (String) future.get();
        // Limits the details request to function-like names that are uncached and match the filter
        // text.
        List functions = tsCompletions.getEntries().stream()
            .filter(c -> CompletionKinds.FUNCTION_KINDS.contains(c.getKind()))
            .map(TypeScriptCompletionEntry::getName)
            .filter(entry -> !this.cachedDetails.containsKey(entry))
            .filter(name -> Strings.isNullOrEmpty(filteringText)
                || CompletionMatcher.matches(filteringText, name)
            )
            .toList();
        Logger.info("fetching typescript completion details for " + functions.size() + " entries");
        // Names missing from both this map and the cache get no signature parameters and no
        // documentation.
        Map detailsCache = ls.getCompletionDetails(offset, functions);

        for (TypeScriptCompletionEntry entry : tsCompletions.getEntries()) {
            String name = entry.getName();
            String insertText = name;
            String signature = "";
            String kind = entry.getKind();
            // The long-lived cache is checked first, then this call's results.
            CompletionEntryDetails details = (CompletionEntryDetails) this.cachedDetails.get(name);

            if (details == null) {
                details = (CompletionEntryDetails) detailsCache.get(name);
            }

            String modifiers = entry.getKindModifiers();
            // A null detail is not cached, so the filter uses containsKey to request that name
            // again later.
            if (details != null && tsCompletions.isGlobalCompletion() && modifiers != null && modifiers.contains("declare")) {
                this.cachedDetails.put(name, details);
            }

            // Stored as the entry's length. It becomes -1 when there are parameters, which points
            // one character back from the end of name(), between the parentheses.
            int cursorOffset = 0;

            if (CompletionKinds.FUNCTION_KINDS.contains(kind)) {
                insertText += "()";
                List parameterNames = Collections.emptyList();

                if (details != null) {
                    parameterNames = getParameterNames(details);
                }

                if (parameterNames.isEmpty()) {
                    // Example: parameters a and b? give signature f(a, b?) with offset -1; no
                    // parameters give f() with offset 0.
                    signature = name + "()";
                    cursorOffset = 0;
                } else {
                    signature = name + "(" + String.join(", ", parameterNames) + ")";
                    cursorOffset = -1;
                }
            }

            String documentation = null;

            if (details != null) {
                // The signature text starts at the first methodName display part, or at the
                // beginning when there is none.
                documentation = SignatureDocumentation.of(
                    getSignatureText(details),
                    joinText(details.getDocumentation())
                ).toJson();
            }

            // The offset is always 0, and cursorOffset goes into the length slot.
            CompletionEntry completionEntry = new CompletionEntry(name, kind, signature, documentation, insertText, 0, cursorOffset);
            completions.add(completionEntry);
        }

        return completions;
    }

    private FileLanguageService ensureLanguageService() {
        if (languageService == null) {
            TypeScriptEngine engine = TypeScriptEngine.getInstance();

            try {
                // On failure the field stays null, so the next call tries to create the service
                // again.
                languageService = engine.createFileLanguageService();
            } catch (TypeScriptException e) {
                // the language service stays unavailable
            }
        }

        return languageService;
    }

    private static String joinTextFrom(DisplayPart[] info, int startingText) {
        // Null parts yield null rather than an empty string.
        if (info == null) {
            return null;
        }

        return Arrays.stream(info).skip(startingText).map(DisplayPart::getText).collect(Collectors.joining());
    }

    private static String getSignatureText(CompletionEntryDetails details) {
        int startingText = 0;
        // There is no null check here, so the details must carry display parts.
        DisplayPart[] info = details.getDisplayParts();

        // Example: if the first methodName part is at index 2, the two parts before it are
        // skipped; with no such part, all parts are kept.
        for (int i = 0; i < info.length; i++) {
            if ("methodName".equals(info[i].getKind())) {
                startingText = i;
                break;
            }
        }

        return joinTextFrom(info, startingText);
    }

    private static String joinText(DisplayPart[] info) {
        return joinTextFrom(info, 0);
    }

    private List getParameterNames(CompletionEntryDetails details) {
        return extractParameterNames(details.getDisplayParts());
    }

    private List extractParameterNames(DisplayPart[] info) {
        List parameters = new ArrayList();

        for (DisplayPart part : info) {
            String kind = part.getKind();
            String text = part.getText();

            if ("parameterName".equals(kind)) {
                parameters.add(text);
            } else if (!parameters.isEmpty() && "punctuation".equals(kind) && "?".equals(text)) {
                String l = parameters.remove(parameters.size() - 1) + "?";
                parameters.add(l);
            }
        }

        return parameters;
    }
}
