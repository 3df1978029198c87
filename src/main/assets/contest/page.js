/* The problem list of the contest page and the fight page, through their "Palatok" bridge. */
var LABELS = ["", "A", "B", "C", "D", "E"];

function image(url) {
    return url && url.length > 5 ? '<br><img src="' + url + '">' : "";
}

function choose(q, op) {
    if (Palatok.isExamFinished() || !Palatok.isExamRunning()) {
        document.body.className = 'locked';
        Palatok.showExamOver();
        return;
    }
    Palatok.setUserAnswer(q, op);
    var options = document.querySelectorAll('#p' + q + ' .option');
    for (var i = 0; i < options.length; i++) options[i].className = 'option' + (i + 1 === op ? ' chosen' : '');
}

function render() {
    var holder = document.getElementById('problems');
    holder.innerHTML = "";
    for (var q = 0; q < Palatok.getProblemSetSize(); q++) {
        var text = Palatok.getProblem(q);
        if (!text) continue;
        var p = JSON.parse(text);
        var div = document.createElement('div');
        div.className = 'problem';
        div.id = 'p' + q;
        div.innerHTML = '<div>' + (q + 1) + '. ' + p.body + image(p.image) + '</div>';
        for (var o = 0; o < p.options.length; o++) {
            var opt = document.createElement('div');
            opt.className = 'option' + (p.selected === o + 1 ? ' chosen' : '');
            opt.innerHTML = '<b>' + LABELS[o + 1] + '.</b> ' + p.options[o].body + image(p.options[o].image);
            opt.onclick = (function (qi, oi) { return function () { choose(qi, oi); }; })(q, o + 1);
            div.appendChild(opt);
        }
        holder.appendChild(div);
    }
    if (Palatok.isExamFinished()) document.body.className = 'locked';
    Palatok.setProblemLoaded(true);
}

function waitForProblems() {
    if (Palatok.getProblemSetSize() > 0) render();
    else setTimeout(waitForProblems, 500);
}

document.body.style.fontSize = Palatok.getFontSize() + 'pt';
waitForProblems();
