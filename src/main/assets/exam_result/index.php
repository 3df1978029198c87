<!DOCTYPE html>
<!--
  The MCQ exam's Result tab (McqResultFragment). It reads the app only through the "Palatok"
  bridge (ReviewBridge): it waits until isExamFinished(), then shows the marks and grade, the
  marks graph of the chapter (getX/getY) when there is one, and each problem with the user's
  answer, the correct answer and the solution.
-->
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<style>
    body { font-family: sans-serif; margin: 0; padding: 8px; color: #222; background: #fafafa; }
    .summary, .problem, .graph { background: #fff; border-radius: 6px; margin: 0 0 12px; padding: 10px; box-shadow: 0 1px 2px #bbb; }
    .summary b { font-size: 1.3em; }
    .problem.right { border-left: 6px solid #4caf50; }
    .problem.wrong { border-left: 6px solid #e53935; }
    .problem.skipped { border-left: 6px solid #fbc02d; }
    .body img, .solution img, .answer img { max-width: 100%; }
    .answer { margin-top: 6px; }
    .solution { margin-top: 6px; padding: 6px; background: #f1f8e9; }
    .bars { display: flex; align-items: flex-end; height: 120px; border-bottom: 1px solid #999; }
    .bar { flex: 1; margin: 0 2px; background: #42a5f5; text-align: center; font-size: 0.7em; color: #fff; }
    .axis { display: flex; font-size: 0.7em; }
    .axis span { flex: 1; text-align: center; }
    .palatok_block { display: block; text-align: center; }
</style>
</head>
<body>
<div id="result">The result shows here once the exam is submitted.</div>
<script>
    var VERDICT = { "1": ["right", "Correct"], "0": ["wrong", "Wrong"], "-1": ["skipped", "Not answered"] };

    function image(url) {
        return url && url.length > 5 ? '<br><img src="' + url + '">' : "";
    }

    function graph() {
        var xs = [], ys = [], max = 0;
        for (var i = 0; Palatok.getX(i) !== -1; i++) {
            xs.push(Palatok.getX(i));
            ys.push(Palatok.getY(i));
            max = Math.max(max, Palatok.getY(i));
        }
        if (xs.length === 0) return '';
        var bars = '', axis = '';
        for (var j = 0; j < xs.length; j++) {
            bars += '<div class="bar" style="height:' + Math.round(100 * ys[j] / max) + '%">' + ys[j] + '</div>';
            axis += '<span>' + xs[j] + '</span>';
        }
        return '<div class="graph">Marks of everyone who took this chapter\'s exam<div class="bars">' + bars
            + '</div><div class="axis">' + axis + '</div></div>';
    }

    function show() {
        var html = '<div class="summary">Marks: <b>' + Palatok.getObtainedMarks() + '</b> of ' + Palatok.getTotalMarks()
            + ' &nbsp; Grade: <b>' + Palatok.getGrade() + '%</b></div>';
        if (Palatok.isGraphAvailable()) html += graph();
        var n = Palatok.getProblemSetSize();
        for (var q = 0; q < n; q++) {
            var verdict = VERDICT[String(Palatok.getProblemVerdict(q))] || VERDICT["-1"];
            html += '<div class="problem ' + verdict[0] + '">'
                + '<div class="body">' + (q + 1) + '. ' + Palatok.getProblemBody(q) + image(Palatok.getBase64Image(q)) + '</div>'
                + '<div class="answer">' + verdict[1] + '. Your answer: ' + Palatok.getUserAns(q)
                + ', correct answer: ' + Palatok.getCorrectAns(q) + '. ' + Palatok.getAnsHtml(q) + image(Palatok.getAnsImage(q)) + '</div>';
            if (Palatok.hasSolution(q)) {
                html += '<div class="solution">' + Palatok.getProblemSolution(q) + image(Palatok.getSolutionImage(q)) + '</div>';
            }
            html += '</div>';
        }
        document.getElementById('result').innerHTML = html;
    }

    function waitForResult() {
        if (Palatok.isDownloadComplete() && Palatok.isExamFinished()) show();
        else setTimeout(waitForResult, 500);
    }

    document.body.style.fontSize = Palatok.getFontSize() + 'pt';
    waitForResult();
</script>
</body>
</html>
