/*
 * Models one multiple-choice problem parsed from JSON, with its options, marks, counts and
 * solution, plus the student's chosen answer. The constructor stores the raw fields, copies each
 * option body into optionHtmls and then calls initHtmlFields, which turns LaTeX delimiters into
 * HTML spans. Option numbers, including answerNo, are 1-based in the getters. getVerdict compares
 * the stored choice with answerNo, and toJsonStr serialises the problem back into a JSON string.
 */
package org.welletra.DurbinStudent.model;

import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McqProblem {

    private static final String logTag = "w";
    private int id, answerNo, difficultyLevel, status, numAC, numWA, chapterId;
    private double marksPerProblem, negMarkPerProblem;
    private ArrayList<String> imgUrls;
    private String question, solutionHtml,
            bodyHtml, solutionImageUrl;
    private ArrayList<McqOption> mcqOptions;
    /**
     * The constructor never sets this, so it starts at 0, which getVerdict treats as not answered.
     */
    private int userAnswer;
    /**
     * Converted option bodies; index j matches index j of mcqOptions.
     */
    private ArrayList<String> optionHtmls;

    public McqProblem(int id, String question, int answerNo, int difficultyLevel, int status,
                      int numAC, int numWA, int chapterId, double marksPerProblem,
                      double negMarkPerProblem,
                      String solution, String solutionImageUrl, ArrayList<String> imgUrls,
                      ArrayList<McqOption> mcqOptions) {
        this.id = id;
        this.question = question;
        this.answerNo = answerNo;
        this.difficultyLevel = difficultyLevel;
        this.status = status;
        this.numAC = numAC;
        this.numWA = numWA;
        this.chapterId = chapterId;
        this.marksPerProblem = marksPerProblem;
        this.negMarkPerProblem = negMarkPerProblem;
        this.solutionHtml = solution;
        this.solutionImageUrl = solutionImageUrl;
        this.imgUrls = imgUrls;
        this.mcqOptions = mcqOptions;
        // The bodies copied here were already converted by McqOption's constructor; initHtmlFields
        // converts them once more.
        int nOptions = mcqOptions.size();
        this.optionHtmls = new ArrayList<>();
        for(int j=0; j<nOptions; j++) {
            this.optionHtmls.add(j, mcqOptions.get(j).getBody());
        }
        // Must run last: it reads mcqOptions, optionHtmls and the raw solution stored in
        // solutionHtml, then overwrites solutionHtml with the converted text.
        this.initHtmlFields();
    }

    /**
     * Uses the same mapping as McqOption. Null becomes "", \( and \[ open inline and block spans,
     * \) and \] close them, and \mspace5mu becomes a backslash and a space.
     */
    private String convertLatexDelimiters(String body){
        if(body == null) body ="";
        return body
                .replace("\\(", "<span class=\"palatok_inline\">")
                .replace("\\)", "</span>")
                .replace("\\[", "<span class=\"palatok_block\">")
                .replace("\\]", "</span>")
                .replace("\\mspace5mu", "\\ ");
    }

    private void initHtmlFields(){
        // The question field keeps the raw text; only bodyHtml gets the span markup.
        this.bodyHtml = convertLatexDelimiters(getQuestion());
        int nOptions = mcqOptions.size();
        for(int j=0; j<nOptions; j++){
            this.optionHtmls.set(j, convertLatexDelimiters(optionHtmls.get(j)));
        }
        this.solutionHtml = convertLatexDelimiters(getSolutionHtml());
    }

    /**
     * Maps JSON keys onto fields: "body" to question, "level" to difficultyLevel, "ac" and "wa" to
     * numAC and numWA, "images" to a string list and "options" to McqOption objects. For "mark"
     * and "neg_mark" it passes 5.00 and 1.25 as the extra argument to getDoubleJ. Each parsed
     * problem is logged in full.
     */
    public static McqProblem parseProblemItem(JSONObject jsObjItem) {
        McqProblem parsedProblemItem = new McqProblem(
                AppUtils.getIntJ(jsObjItem, "id"),
                AppUtils.getStringJ(jsObjItem, "body"),
                AppUtils.getIntJ(jsObjItem, "answer"),
                AppUtils.getIntJ(jsObjItem, "level"),
                AppUtils.getIntJ(jsObjItem, "status"),
                AppUtils.getIntJ(jsObjItem, "ac"),
                AppUtils.getIntJ(jsObjItem, "wa"),
                AppUtils.getIntJ(jsObjItem, "chapter_id"),
                AppUtils.getDoubleJ(jsObjItem, "mark", 5.00),
                AppUtils.getDoubleJ(jsObjItem, "neg_mark", 1.25),
                AppUtils.getStringJ(jsObjItem, "solution"),
                AppUtils.getStringJ(jsObjItem, "solution_image"),
                AppUtils.parseStringList(
                        AppUtils.getJSONArrayJ(jsObjItem, "images")),
                McqOption.parseMcqOptionList(
                        AppUtils.getJSONArrayJ(jsObjItem, "options"))

        );
        Logger.i(logTag, "Parsed problem: "+parsedProblemItem.toString());
        return parsedProblemItem;
    }

    /**
     * Entries that are not JSON objects are skipped with a printed stack trace, so the list may be
     * shorter than the array; order is kept.
     */
    public static ArrayList<McqProblem> parseProblemList(JSONArray jsDataArray) {
        ArrayList<McqProblem> parsedMcqProblems = new ArrayList<>();
        int nProblems = jsDataArray.length();
        for (int i = 0; i < nProblems; i++) {
            try {
                JSONObject jsObjItem = jsDataArray.getJSONObject(i);
                parsedMcqProblems.add(parseProblemItem(jsObjItem));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return parsedMcqProblems;
    }

    public int getAnswerNo() {
        return answerNo;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public int getChapterId() {
        return chapterId;
    }

    /**
     * answerNo is a 1-based option number, so an answerNo of 2 gives the second option's HTML.
     */
    public String getCorrectAnsHtml() {
        return getOptionHtml(answerNo);
    }

    public String getCorrectAnsImage() {
        return getOptImageUrl(answerNo);
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public String getFirstImageUrl() {
        return imgUrls.size()>0? imgUrls.get(0) : "";
    }

    public int getId() {
        return id;
    }

    public double getMarksPerProblem() {
        return marksPerProblem;
    }

    public ArrayList<McqOption> getMcqOptions() {
        return mcqOptions;
    }

    public double getNegMarkPerProblem() {
        return negMarkPerProblem;
    }

    public int getNumAC() {
        return numAC;
    }

    public int getNumWA() {
        return numWA;
    }

    /**
     * Turns the 1-based optNo into an index. optNo 3 reads index 2, any optNo of 1 or less reads
     * the first option, and a number past the option count gives "".
     */
    public String getOptImageUrl(int optNo) {
        optNo--;
        if(optNo<0) optNo = 0;
        if(optNo < mcqOptions.size()){
            return mcqOptions.get(optNo).getImgUrl();
        }
        return "";
    }

    /**
     * Follows the same index rule as getOptImageUrl but reads optionHtmls. With four options,
     * optNo 5 gives "" and optNo 0 gives the first option's HTML.
     */
    public String getOptionHtml(int optNo) {
        optNo--;
        if(optNo<0) optNo = 0;
        if(optNo < mcqOptions.size()){
            return optionHtmls.get(optNo);
        }
        return "";
    }

    public String getQuestion() {
        return question;
    }

    public String getSolutionHtml() {
        return solutionHtml;
    }

    public String getSolutionImageUrl() {
        return solutionImageUrl;
    }

    public int getStatus() {
        return status;
    }

    public int getUserAnswer() {
        return userAnswer;
    }

    /**
     * With answerNo 2, a stored 2 gives 1 (correct), 3 gives 0 (wrong), and 0 or any negative
     * gives -1 (not answered). The equality test runs first, so a match wins even when both values
     * are 0.
     */
    public int getVerdict() {
        int userAnswer = getUserAnswer();
        if(userAnswer==answerNo){//correct
            return 1;
        }else if(userAnswer>0){//wrong
            return 0;
        }else{//not answered
            return -1;
        }
    }

    public void setUserAnswer(int userAnswer) {
        this.userAnswer = userAnswer;
    }

    /**
     * The output does not follow parseProblemItem's layout. "answer" holds the correct option's
     * HTML instead of its number, "body" and "solution" hold converted text, a single "image"
     * string replaces the "images" array, and "user_answer" is added.
     */
    public String toJsonStr() throws JSONException {
        JSONObject jsProblem = new JSONObject();
        jsProblem.put("id", getId());
        jsProblem.put("body", getBodyHtml());
        jsProblem.put("answer", getCorrectAnsHtml());
        jsProblem.put("level", getDifficultyLevel());
        jsProblem.put("status", getStatus());
        jsProblem.put("ac", getNumAC());
        jsProblem.put("wa", getNumWA());
        jsProblem.put("chapter_id", getChapterId());
        jsProblem.put("mark", getMarksPerProblem());
        jsProblem.put("neg_mark", getNegMarkPerProblem());
        jsProblem.put("solution", getSolutionHtml());
        jsProblem.put("solution_image", getSolutionImageUrl());
        jsProblem.put("user_answer", getUserAnswer());

        //Set images for problem
        jsProblem.put("image", getFirstImageUrl());

        JSONArray jsOptArray = new JSONArray();
        int j = 0;
        // Options keep their list order. Each is written by McqOption.toJson, and any
        // JSONException it throws propagates to the caller.
        for (McqOption opt : mcqOptions) {
            jsOptArray.put(j++, opt.toJson());
        }
        jsProblem.put("options", jsOptArray);

        String problemJsonStr = jsProblem.toString();
        Logger.i(logTag, "Encoded problem JSON String: "+problemJsonStr);
        return problemJsonStr;
    }

    @Override
    public String toString() {
        return "McqProblem{" +
                "id=" + id +
                ", question='" + question + '\'' +
                ", answerNo=" + answerNo +
                ", difficultyLevel=" + difficultyLevel +
                ", status=" + status +
                ", numAC=" + numAC +
                ", numWA=" + numWA +
                ", chapterId=" + chapterId +
                ", marksPerProblem=" + marksPerProblem +
                ", negMarkPerProblem=" + negMarkPerProblem +
                ", imgUrls=" + imgUrls +
                ", mcqOptions=" + mcqOptions +
                ", userAnswer=" + userAnswer +
                ", bodyHtml='" + bodyHtml + '\'' +
                ", optionHtmls=" + optionHtmls +
                ", solutionHtml='" + solutionHtml + '\'' +
                ", solutionImageUrl='" + solutionImageUrl + '\'' +
                '}';
    }
}
