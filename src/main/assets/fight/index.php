<!DOCTYPE html>
<!--
  The fight page (FightActivity, FightFragment): the contest page's script (contest/page.js) on the
  "Palatok" bridge FightBridge, which has ContestBridge's methods.
-->
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<link rel="stylesheet" href="../contest/page.css">
</head>
<body>
<div id="problems">Loading the problems ...</div>
<script src="../contest/page.js"></script>
</body>
</html>
