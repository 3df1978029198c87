<!DOCTYPE html>
<!--
  The MCQ exam page (SSMcqExam, McqExamFragment). It talks to the app only through the "Palatok"
  bridge (ExamBridge): it waits until the problems are downloaded, shows them with their options,
  tells the app the page is ready (setProblemLoaded(true) starts the timer), hands each tapped
  option to setUserAnswer, offers to report a problem, and locks itself once isExamFinished().
-->
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<style>
    body { font-family: sans-serif; margin: 0; padding: 8px; color: #222; background: #fafafa; }
    .problem { background: #fff; border-radius: 6px; margin: 0 0 12px; padding: 10px; box-shadow: 0 1px 2px #bbb; }
    .body { margin-bottom: 8px; }
    .body img, .option img { max-width: 100%; }
    .option { border: 1px solid #ccc; border-radius: 4px; margin: 6px 0; padding: 8px; }
    .option .label { font-weight: bold; margin-right: 6px; }
    .option.chosen { background: #4caf50; border-color: #388e3c; color: #fff; }
    .locked .option { opacity: 0.6; }
    .report { color: #c62828; font-size: 0.85em; text-align: right; }
    .report.done { color: #888; }
    #notice { display: none; text-align: center; padding: 8px; color: #c62828; }
    .palatok_block { display: block; text-align: center; }
</style>
</head>
<body>
<div id="notice">The exam is over. See the Result tab.</div>
<div id="problems">Loading the questions ...</div>
<script>
    var LABELS = ["", "A", "B", "C", "D"];
    var finished = false;

    function el(tag, cls, html) {
        var e = document.createElement(tag);
        if (cls) e.className = cls;
        if (html) e.innerHTML = html;
        return e;
    }

    function image(url) {
        return url && url.length > 5 ? '<br><img src="' + url + '">' : "";
    }

    function choose(q, op) {
        if (finished || !Palatok.isExamRunning()) {
            Palatok.showExamFinishedMessage();
            return;
        }
        Palatok.setUserAnswer(q, op);
        var options = document.querySelectorAll('#p' + q + ' .option');
        for (var i = 0; i < options.length; i++) {
            options[i].className = 'option' + (i + 1 === op ? ' chosen' : '');
        }
    }

    function report(q, link) {
        if (Palatok.isProblemReported(q)) return;
        Palatok.submitReport(q);
        link.className = 'report done';
    }

    function render() {
        var holder = document.getElementById('problems');
        holder.innerHTML = '';
        var n = Palatok.getProblemSetSize();
        for (var q = 0; q < n; q++) {
            var box = el('div', 'problem');
            box.id = 'p' + q;
            box.appendChild(el('div', 'body', (q + 1) + '. ' + Palatok.getProblemBody(q) + image(Palatok.getProblemImage(q))));
            for (var op = 1; op <= 4; op++) {
                var text = Palatok.getOptionBody(q, op);
                if (!text && !Palatok.getOptionImage(q, op)) continue;
                var option = el('div', 'option', '<span class="label">' + LABELS[op] + '.</span>' + text + image(Palatok.getOptionImage(q, op)));
                option.onclick = (function (q, op) { return function () { choose(q, op); }; })(q, op);
                box.appendChild(option);
            }
            var link = el('div', 'report', 'Report this question');
            link.onclick = (function (q, link) { return function () { report(q, link); }; })(q, link);
            box.appendChild(link);
            holder.appendChild(box);
        }
        Palatok.setProblemLoaded(true);
        watchFinish();
    }

    function watchFinish() {
        if (Palatok.isExamFinished()) {
            finished = true;
            document.body.className = 'locked';
            document.getElementById('notice').style.display = 'block';
            return;
        }
        setTimeout(watchFinish, 500);
    }

    function waitForProblems() {
        if (Palatok.isDownloadComplete()) render();
        else setTimeout(waitForProblems, 300);
    }

    document.body.style.fontSize = Palatok.getFontSize() + 'pt';
    waitForProblems();
</script>
</body>
</html>
