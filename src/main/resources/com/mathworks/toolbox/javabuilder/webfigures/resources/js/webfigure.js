// Shows the figure named by the page's <img>: asks /properties for its size and view (JSONP),
// then loads its image from /render at the size of the frame.
(function () {
    var img = document.getElementById("figure");
    var root = webfigures.libraryRoot.replace(/javascript$/, "");
    var query = "name=" + encodeURIComponent(img.getAttribute("data-name")) +
        "&scope=" + encodeURIComponent(img.getAttribute("data-scope"));

    window.jsoncallback = function (props) {
        document.body.style.background = props.backgroundColor;
        img.src = root + "render?" + query +
            "&width=" + (window.innerWidth || props.width) +
            "&height=" + (window.innerHeight || props.height) +
            "&rotation=" + props.azimuth + "&elevation=" + props.elevation + "&imageFormat=png";
    };

    var script = document.createElement("script");
    script.src = root + "properties?" + query;
    document.body.appendChild(script);
})();
