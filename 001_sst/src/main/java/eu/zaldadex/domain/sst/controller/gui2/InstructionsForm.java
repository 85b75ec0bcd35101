package eu.zaldadex.domain.sst.controller.gui2;

import eu.zaldadex.domain.sst.controller.EvaluationController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
* Instructions JFrame
*/
public class InstructionsForm extends EvaluationForm {

    /**
     * Creates new form Instructions GUI
     *
     * @param parent Evaluation controller
     */
    public InstructionsForm(EvaluationController parent) {
        super(parent, "Instructions");

        initComponents(false, "   How the evaluation goes",
            "<html>&nbsp;&nbsp;&nbsp;&nbsp;Each question is shown in its own window. Search its answer with the tool, then<br>\n"
            + "&nbsp;&nbsp;&nbsp;&nbsp;say whether you found it. You may try again, or skip a question. The pause button<br>\n"
            + "&nbsp;&nbsp;&nbsp;&nbsp;stops the clock. Click Start when you are ready.",
            new JComponent[0][],
            button("Start", new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    startButtonActionPerformed(evt);
                }
            }));
    }

    /**
     * The evaluation runs on its own thread, because the controller waits there for the tool
     * while the forms stay responsive.
     */
    private void startButtonActionPerformed(ActionEvent evt) {
        this.setVisible(false);
        new Thread(new Runnable() {

            public void run() {
                parent.controlEvaluationFlow();
            }
        }).start();
    }
}
