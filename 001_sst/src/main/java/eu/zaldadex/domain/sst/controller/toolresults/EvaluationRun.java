/*
 * Mutable holder for one run: the tool, the test data, the responses, the questionnaire addresses,
 * the user, the position reached and the timings. Every value is set and read through plain
 * accessors with no checks. Several fields (testDataLoadSuccess, testDataLoadMessage,
 * evaluationTime) have setters only.
 */
package eu.zaldadex.domain.sst.controller.toolresults;

import eu.zaldadex.domain.sst.data.TestDataSet;
import eu.zaldadex.domain.sst.tool.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * One evaluation of a tool by one user: the questions with the responses to them, and where the run stands, so that an interrupted run can be resumed.
 */
public class EvaluationRun {

    private Tool tool;
    private TestDataSet testDataSet;
    /**
     * A raw List, so its element type is not checked; any cast happens where the list is read.
     */
    private List questionsResponses;
    private ArrayList<String> questionnaireUrlList;
    /**
     * Null until set. It holds a form name given as a plain String, with no check against the
     * forms' names.
     */
    private String lastformName;
    /**
     * Starts at 0 and is never range-checked here against the number of questions.
     */
    private int currentQuestionIndex;
    /**
     * Defaults to 0.0 until set. No unit is fixed here; the value is stored as given.
     */
    private double evaluationStartTime;
    private boolean testDataLoadSuccess;
    private String testDataLoadMessage;
    private double evaluationTime;
    /**
     * Null until setUser is called.
     */
    private User user;

    public Tool getTool() {
        return tool;
    }

    public void setTool(Tool tool) {
        this.tool = tool;
    }

    public TestDataSet getTestDataSet() {
        return testDataSet;
    }

    public void setTestDataSet(TestDataSet testDataSet) {
        this.testDataSet = testDataSet;
    }

    public List getQuestionsResponses() {
        return questionsResponses;
    }

    public void setQuestionsResponses(List questionsResponses) {
        this.questionsResponses = questionsResponses;
    }

    public ArrayList<String> getQuestionnaireUrlList() {
        return questionnaireUrlList;
    }

    public void setQuestionnaireUrlList(ArrayList<String> questionnaireUrlList) {
        this.questionnaireUrlList = questionnaireUrlList;
    }

    public String getLastformName() {
        return lastformName;
    }

    public void setLastformName(String lastformName) {
        this.lastformName = lastformName;
    }

    public int getCurrentQuestionIndex() {
        return currentQuestionIndex;
    }

    public void setCurrentQuestionIndex(int currentQuestionIndex) {
        this.currentQuestionIndex = currentQuestionIndex;
    }

    public double getEvaluationStartTime() {
        return evaluationStartTime;
    }

    public void setEvaluationStartTime(double evaluationStartTime) {
        this.evaluationStartTime = evaluationStartTime;
    }

    public void setTestDataLoadSuccess(boolean testDataLoadSuccess) {
        this.testDataLoadSuccess = testDataLoadSuccess;
    }

    public void setTestDataLoadMessage(String testDataLoadMessage) {
        this.testDataLoadMessage = testDataLoadMessage;
    }

    public void setEvaluationTime(double evaluationTime) {
        this.evaluationTime = evaluationTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
