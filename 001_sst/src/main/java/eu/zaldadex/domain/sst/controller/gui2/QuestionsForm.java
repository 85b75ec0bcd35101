package eu.zaldadex.domain.sst.controller.gui2;

import eu.zaldadex.domain.sst.controller.EvaluationController;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
* Question JFrame
*/
public class QuestionsForm extends EvaluationForm {

    /**
     * Creates new form Questions GUI
     *
     * @param parent Evaluation controller
     * @param question the question to answer with the tool
     * @param number the question's number, from 1
     * @param total the number of questions
     */
    public QuestionsForm(EvaluationController parent, String question, int number, int total) {
        super(parent, "Questions");

        JLabel questionLabel = new JLabel(question);
        questionLabel.setFont(new Font("Verdana", Font.BOLD, 16));
        JLabel progressLabel = new JLabel("Question " + number + " of " + total);
        progressLabel.setFont(new Font("Verdana", Font.PLAIN, 13));

        initComponents(true, "   Question",
            "<html>&nbsp;&nbsp;&nbsp;&nbsp;Please find the answer to this question with the tool:",
            new JComponent[][] { { questionLabel }, { progressLabel } });
    }
}
