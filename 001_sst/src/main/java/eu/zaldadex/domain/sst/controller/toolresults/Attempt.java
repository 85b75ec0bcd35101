/*
 * Mutable record of one attempt. Every field except attempResults is filled in through a setter
 * and stays 0, false or null until set.
 */
package eu.zaldadex.domain.sst.controller.toolresults;

/**
 * One attempt of the user at a question: the input, the tool's execution and the user's verdict. Times are in milliseconds.
 */
public class Attempt {

    private long inputTime;
    private String internalQuery;
    private String inputQuery;
    private long executionTime;
    private boolean executionSuccessful;
    private String executionMessage;
    private String answerSatisfaction;
    private double attemptTime;
    /**
     * Created eagerly, so getAttempResults never returns null. Callers set the results location on
     * the returned object instead of replacing it.
     */
    private AttemptResults attempResults = new AttemptResults();

    public void setInputTime(long inputTime) {
        this.inputTime = inputTime;
    }

    public void setInternalQuery(String internalQuery) {
        this.internalQuery = internalQuery;
    }

    public void setInputQuery(String inputQuery) {
        this.inputQuery = inputQuery;
    }

    public void setExecutionTime(long executionTime) {
        this.executionTime = executionTime;
    }

    public void setExecutionSuccessful(boolean executionSuccessful) {
        this.executionSuccessful = executionSuccessful;
    }

    public void setExecutionMessage(String executionMessage) {
        this.executionMessage = executionMessage;
    }

    public void setAnswerSatisfaction(String answerSatisfaction) {
        this.answerSatisfaction = answerSatisfaction;
    }

    public void setAttemptTime(double attemptTime) {
        this.attemptTime = attemptTime;
    }

    public AttemptResults getAttempResults() {
        return attempResults;
    }
}
