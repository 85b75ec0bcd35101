/*
 * First form of the chain: its Next button opens UserDataForm and hides this one.
 */
package eu.zaldadex.domain.sst.controller.gui2;

import eu.zaldadex.domain.sst.controller.EvaluationController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
* Welcome JFrame
*/
public class WelcomeForm extends EvaluationForm {

    /**
     * Creates new form Welcome GUI
     *
     * @param parent Evaluation controller
     */
    public WelcomeForm(EvaluationController parent) {
        super(parent, "Welcome");

        initComponents(false, "   Welcome!",
            "<html>&nbsp;&nbsp;&nbsp;&nbsp;Thank you for taking part in the evaluation of a semantic search tool.<br>\n"
            + "&nbsp;&nbsp;&nbsp;&nbsp;You will be asked to find the answers to a set of questions with the tool.",
            new JComponent[0][],
            button("Next", new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    nextButtonActionPerformed(evt);
                }
            }));
    }

    private void nextButtonActionPerformed(ActionEvent evt) {
        // The new form is shown before this one is hidden, and this one is hidden, not disposed.
        new UserDataForm(parent).setVisible(true);
        this.setVisible(false);
    }
}
