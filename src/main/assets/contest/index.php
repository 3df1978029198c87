<!DOCTYPE html>
<!--
  The contest page (ContestActivity, ContestFragment). It talks to the app only through the
  "Palatok" bridge (ContestBridge): it waits until the contest's problems are downloaded, shows
  them with their options (an earlier answer marked), tells the app it is ready
  (setProblemLoaded), hands each tapped option to setUserAnswer while isExamRunning(), and once
  isExamFinished() locks itself and tells the app (showExamOver) on a later tap.
-->
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<link rel="stylesheet" href="page.css">
</head>
<body>
<div id="problems">Loading the problems ...</div>
<script src="page.js"></script>
</body>
</html>
