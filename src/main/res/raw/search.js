// In-page search for the document viewers: highlights every occurrence of a text (case-insensitive).
var webview_highlights = [];

function webview_HighlightAllOccurencesOfString(keyword) {
    webview_RemoveAllHighlights();
    keyword = String(keyword).replace(/&apos;/g, "'").toLowerCase();
    if (!keyword.length || !document.body) return 0;
    var nodes = [];
    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
    while (walker.nextNode()) {
        var tag = walker.currentNode.parentNode.nodeName.toLowerCase();
        if (tag != "script" && tag != "style") nodes.push(walker.currentNode);
    }
    for (var i = 0; i < nodes.length; i++) {
        var node = nodes[i];
        var pos;
        while (node && (pos = node.nodeValue.toLowerCase().indexOf(keyword)) >= 0) {
            var match = node.splitText(pos);
            var rest = match.splitText(keyword.length);
            var span = document.createElement("span");
            span.className = "webview_highlight";
            span.style.backgroundColor = "yellow";
            span.style.color = "black";
            match.parentNode.replaceChild(span, match);
            span.appendChild(match);
            webview_highlights.push(span);
            node = rest;
        }
    }
    if (webview_highlights.length > 0) webview_highlights[0].scrollIntoView(true);
    return webview_highlights.length;
}

function webview_RemoveAllHighlights() {
    for (var i = 0; i < webview_highlights.length; i++) {
        var span = webview_highlights[i];
        var parent = span.parentNode;
        if (!parent) continue;
        while (span.firstChild) parent.insertBefore(span.firstChild, span);
        parent.removeChild(span);
        parent.normalize();
    }
    webview_highlights = [];
}
