package eu.zaldadex.domain.sst.data;

import java.util.List;

/**
 * The test data of a run: its name and its questions.
 */
public class TestDataSet {

    private String name;
    private List<String> questions;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getQuestions() {
        return questions;
    }

    public void setQuestions(List<String> questions) {
        this.questions = questions;
    }
}
