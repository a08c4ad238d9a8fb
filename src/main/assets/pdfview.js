// Renders the PDF named by the global pdf_filename into <canvas id="pdf-canvas"> one page at a
// time with pdf.js 1.x (global PDFJS), and reports pages to the app bridge "wdn" (1-based). The page's
// text goes into a transparent text layer over the canvas, where search.js finds and highlights it.
var pdfDoc = null;
var pageNum = 1;
var pageRendering = false;
var pageNumPending = null;

function reportPage() {
    if (window.wdn) {
        wdn.setPageCount(pdfDoc ? pdfDoc.numPages : 0);
        wdn.setCurrentPage(pdfDoc ? pageNum : 0);
    }
}

function renderPage(num) {
    pageRendering = true;
    pdfDoc.getPage(num).then(function(page) {
        var canvas = document.getElementById('pdf-canvas');
        var width = window.innerWidth || document.documentElement.clientWidth || 800;
        var scale = width / page.getViewport(1.0).width;
        var ratio = window.devicePixelRatio || 1;
        var viewport = page.getViewport(scale * ratio);
        canvas.width = viewport.width;
        canvas.height = viewport.height;
        canvas.style.width = (viewport.width / ratio) + 'px';
        canvas.style.height = (viewport.height / ratio) + 'px';
        renderText(page, page.getViewport(scale));
        page.render({ canvasContext: canvas.getContext('2d'), viewport: viewport }).promise.then(function() {
            pageRendering = false;
            if (pageNumPending !== null) {
                var next = pageNumPending;
                pageNumPending = null;
                renderPage(next);
            }
        });
    });
    pageNum = num;
    reportPage();
    window.scrollTo(0, 0);
}

function renderText(page, viewport) {
    var layer = document.getElementById('pdf-text');
    if (!layer) {
        var style = document.createElement('style');
        style.textContent = '#pdf-text{position:absolute;left:0;top:0;overflow:hidden;opacity:0.5;line-height:1.0}'
            + '#pdf-text>div{color:transparent;position:absolute;white-space:pre;transform-origin:0% 0%}'
            + '#pdf-text .webview_highlight{color:transparent!important}';
        document.head.appendChild(style);
        layer = document.createElement('div');
        layer.id = 'pdf-text';
        document.body.appendChild(layer);
    }
    layer.innerHTML = '';
    layer.style.width = viewport.width + 'px';
    layer.style.height = viewport.height + 'px';
    page.getTextContent().then(function(textContent) {
        PDFJS.renderTextLayer({ textContent: textContent, container: layer, viewport: viewport, textDivs: [] });
    });
}

function queueRenderPage(num) {
    if (pageRendering) {
        pageNumPending = num;
    } else {
        renderPage(num);
    }
}

function onPrevPage() {
    if (!pdfDoc || pageNum <= 1) return;
    queueRenderPage(pageNum - 1);
}

function onNextPage() {
    if (!pdfDoc || pageNum >= pdfDoc.numPages) return;
    queueRenderPage(pageNum + 1);
}

PDFJS.getDocument('file://' + encodeURI(pdf_filename).replace(/#/g, '%23').replace(/\?/g, '%3F')).then(function(pdf) {
    pdfDoc = pdf;
    renderPage(pageNum);
}, function(error) {
    document.body.appendChild(document.createTextNode('Error viewing file! ' + error));
});
