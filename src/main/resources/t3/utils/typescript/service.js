// Language services over named in-memory files, on the TypeScript compiler loaded before this
// script. Results go back to Java as JSON text.
var files = {};
var libFiles = [];

function addLib(name, text) {
    files[name] = { text: text, version: 1 };
    libFiles.push(name);
}

function createService(name) {
    files[name] = { text: "", version: 0 };
    var host = {
        getScriptFileNames: function () { return libFiles.concat([name]); },
        getScriptVersion: function (n) { return String(files[n].version); },
        getScriptSnapshot: function (n) { return files[n] ? ts.ScriptSnapshot.fromString(files[n].text) : undefined; },
        getCurrentDirectory: function () { return ""; },
        getCompilationSettings: function () { return { noLib: true, target: ts.ScriptTarget.ES2015 }; },
        getDefaultLibFileName: function () { return libFiles[0]; },
        fileExists: function (n) { return !!files[n]; },
        readFile: function (n) { return files[n] && files[n].text; }
    };
    return ts.createLanguageService(host, ts.createDocumentRegistry());
}

function updateContent(name, text) {
    files[name].text = text;
    files[name].version++;
}

function getCompletions(service, name, offset) {
    var info = service.getCompletionsAtPosition(name, offset, {});
    return info ? JSON.stringify({ isGlobalCompletion: info.isGlobalCompletion,
        entries: info.entries.map(function (e) { return { name: e.name, kind: e.kind, kindModifiers: e.kindModifiers }; }) }) : null;
}

function getCompletionDetails(service, name, offset, entryNames) {
    var result = {};
    JSON.parse(entryNames).forEach(function (entry) {
        var d = service.getCompletionEntryDetails(name, offset, entry, undefined, undefined, undefined, undefined);
        if (d) {
            result[entry] = { displayParts: d.displayParts, documentation: d.documentation };
        }
    });
    return JSON.stringify(result);
}

function disposeService(service, name) {
    service.dispose();
    delete files[name];
}
