<!DOCTYPE html>
<!--
  The fight page (FightActivity, FightFragment). It talks to the app only through the
  "Palatok" bridge (FightBridge): it waits until the fight's problems are downloaded, shows
  them with their options (an earlier answer marked), tells the app it is ready
  (setProblemLoaded), hands each tapped option to setUserAnswer while isExamRunning(), and once
  isExamFinished() locks itself and tells the app (showExamOver) on a later tap.
-->
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<style>
    body { font-family: sans-serif; margin: 0; padding: 8px; color: #222; background: #fafafa; }
    .problem { background: #fff; border-radius: 6px; margin: 0 0 12px; padding: 10px; box-shadow: 0 1px 2px #bbb; }
    .problem img { max-width: 100%; }
    .option { border: 1px solid #ccc; border-radius: 4px; margin: 6px 0; padding: 8px; }
    .option.chosen { background: #4caf50; border-color: #388e3c; color: #fff; }
    .locked .option { opacity: 0.6; }
</style>
</head>
<body>
<div id="problems">Loading the problems ...</div>
<script>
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
</script>
</body>
</html>
