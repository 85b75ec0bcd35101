package eu.zaldadex.domain.sst.controller.toolresults;

import java.util.ArrayList;
import java.util.List;

/**
 * A question of the run with the user's attempts at it. The question time is the sum of the attempts' times.
 */
public class QuestionResponse {

    private String questionText;
    private int questionID;
    private List<Attempt> attempts = new ArrayList<Attempt>();
    private double questionTime;

    /**
     * @return the attempt added last
     */
    public Attempt getLastAttempt() {
        return attempts.get(attempts.size() - 1);
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public int getQuestionID() {
        return questionID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public List<Attempt> getAttempts() {
        return attempts;
    }

    public double getQuestionTime() {
        return questionTime;
    }

    public void setQuestionTime(double questionTime) {
        this.questionTime = questionTime;
    }
}
