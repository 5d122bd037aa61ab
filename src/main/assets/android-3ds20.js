// The app's bridge to the bank's 3-D Secure 2.0 pages, injected by CartaoDebitoViewActivity after
// each page load: when the page holds the flow's result (the element #resultado3ds, its
// data-resultado or its text), it hands it to the app, which returns to the purchase.
(function () {
    if (window.ponte3ds || !window.Android) return;
    window.ponte3ds = true;
    var resultado = document.getElementById('resultado3ds');
    if (resultado) window.Android.voltarApp(resultado.getAttribute('data-resultado') || resultado.textContent);
})();
