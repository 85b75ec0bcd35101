/*
 * Waiting form with no buttons, shown as "LoadingQuestionnaire". It offers no way forward, so
 * other code must hide it; closing it asks for exit confirmation.
 */
package eu.zaldadex.domain.sst.controller.gui2;

import eu.zaldadex.domain.sst.controller.EvaluationController;

import javax.swing.JComponent;

/**
* Loading questionnaires JFrame
*/
public class LoadingQuestionnairesForm extends EvaluationForm {

    /**
     * Creates new form LoadingQuestionnaire GUI
     *
     * @param parent Evaluation controller
     */
    public LoadingQuestionnairesForm(EvaluationController parent) {
        super(parent, "LoadingQuestionnaire");

        // An empty rows array leaves only the title and the text.
        initComponents(false, "   Loading...", "<html>&nbsp;&nbsp;&nbsp;&nbsp;Please wait while your results are sent and the questionnaires are prepared.", new JComponent[0][]);
    }
}
