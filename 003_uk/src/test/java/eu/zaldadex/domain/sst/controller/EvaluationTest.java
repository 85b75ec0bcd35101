/*
 * Drives the evaluation program's Swing forms as a user would: it finds frames and dialogs by type
 * and title, fills fields and presses buttons, while a test data repository, a results repository,
 * a search web app and a GreenMail SMTP server listen on fixed ports. After each run the tests
 * read the run that the program wrote to resources/serializedResults.xml through XPath, and check
 * the mail sent, the results stored and the controller's state. Every waiting helper polls up to
 * 300 times at 100 ms, about 30 seconds, and changes to components go through the event thread.
 * Setup saves resources/config.properties and teardown copies it back, so whatever the program
 * writes there is undone after each test.
 */
package eu.zaldadex.domain.sst.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import eu.zaldadex.domain.sst.controller.gui2.InstructionsForm;
import eu.zaldadex.domain.sst.controller.gui2.QuestionnaireForm;
import eu.zaldadex.domain.sst.controller.gui2.QuestionsForm;
import eu.zaldadex.domain.sst.controller.gui2.ThankYouForm;
import eu.zaldadex.domain.sst.controller.gui2.ToolWrapperForm;
import eu.zaldadex.domain.sst.controller.gui2.UserDataForm;
import eu.zaldadex.domain.sst.controller.gui2.WelcomeForm;
import eu.zaldadex.domain.sst.controller.toolresults.EvaluationRun;
import eu.zaldadex.platform.repos.rrs.client.RrsClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.KSearchWebApp;
import stubs.ResultsRepository;
import stubs.TestDataRepository;
import uk.ac.shef.dcs.oak.search.ksearchapi.wrapper.KSearchWrapper;
import uk.co.pelviro.client.KSearchConnector;

/**
 * Evaluations as a person makes them, under a display, against the stand-ins on the ports of
 * 001_sst/resources/config.properties (the working folder of these tests).
 */
public class EvaluationTest {

    /**
     * The wrapper class entered on the tool form; the run must record it as its wrapper class
     * name.
     */
    private static final String WRAPPER = "uk.ac.shef.dcs.oak.search.ksearchapi.wrapper.KSearchWrapper";

    private static final File CONFIG = new File("resources/config.properties");

    /**
     * Gives each test a new folder, deleted afterwards, for the install folder and the saved copy
     * of the config.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File install;
    private File savedConfig;
    /**
     * Every server started in setup, so teardown can stop them all.
     */
    private List<HttpServer> servers = new ArrayList<HttpServer>();
    private GreenMail mail;
    /**
     * The question form used by the last search; search waits for a different form before
     * searching again.
     */
    private JFrame lastQuestion;

    @Before
    public void startServices() throws Exception {
        install = folder.newFolder("ksearch-install");
        savedConfig = folder.newFile("config.properties");
        Files.copy(CONFIG.toPath(), savedConfig.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The ports are fixed because they must match the ones in the config file that the
        // controller reads; free ports chosen at random would not be found.
        servers.add(TestDataRepository.start(8081));
        servers.add(ResultsRepository.start(8082));
        servers.add(KSearchWebApp.start(install, 9090));
        mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        // The serialized run is deleted so that no earlier run is there for the controller to
        // resume.
        new File("resources/serializedResults.xml").delete();
    }

    @After
    public void stopServices() throws Exception {
        for (HttpServer server : servers)
            server.stop(0);
        mail.stop();
        // Every frame is disposed so that frame lookups in the next test cannot find forms left
        // from this one.
        for (Frame frame : Frame.getFrames())
            frame.dispose();
        new File("resources/serializedResults.xml").delete();
        // Restores the config saved in setup.
        Files.copy(savedConfig.toPath(), CONFIG.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void newUserMakesAWholeEvaluation() throws Exception {
        final EvaluationController controller = new EvaluationController();
        controller.initialise();

        JFrame form = frame(ToolWrapperForm.class);
        // A null text selects the button that shows only an icon; pressing it pauses the
        // experiment, which the pause dialog confirms.
        press(button(form, null)); // the pause, before anything is timed
        close(dialog("Experiment Paused"), "OK");
        // Finish with empty fields gives the path error; the next attempt names an unknown wrapper
        // class and gives "Error"; only the install folder with the real wrapper class lets the
        // program go on.
        press(button(form, "Finish"));
        close(dialog("Wrapper path error!"), "OK");
        // next waits for the refused form to hide before looking, so the form that comes back is
        // the one shown after the error.
        form = next(form, ToolWrapperForm.class);
        enter(fields(form).get(0), install.getPath());
        enter(fields(form).get(1), "no.such.Wrapper");
        press(button(form, "Finish"));
        close(dialog("Error"), "OK");
        form = next(form, ToolWrapperForm.class);
        enter(fields(form).get(0), install.getPath());
        enter(fields(form).get(1), WRAPPER);
        press(button(form, "Finish"));

        form = frame(WelcomeForm.class);
        final JFrame welcome = form;
        // The closing event is sent on the event thread as a click on the window's close box would
        // be; answering No must keep the form shown.
        SwingUtilities.invokeLater(() -> welcome.dispatchEvent(new WindowEvent(welcome, WindowEvent.WINDOW_CLOSING)));
        close(dialog("Exit Experiment"), "No");
        // The pause gives the event thread time to act on the answer before visibility is checked.
        Thread.sleep(300);
        assertTrue(welcome.isVisible());
        assertEquals(WindowConstants.DO_NOTHING_ON_CLOSE, welcome.getDefaultCloseOperation());
        press(button(form, "Next"));

        form = frame(UserDataForm.class);
        // Next with name and email still empty must bring up the user data error first.
        press(button(form, "Next"));
        close(dialog("User data error!"), "OK");
        enter(named(form, "name"), "Ann");
        enter(named(form, "email"), "ann@localhost");
        press(button(form, "Next"));
        press(button(frame(InstructionsForm.class), "Start"));

        // The five answers are used in turn, then every later one is complete. An answer with
        // "another attempt" keeps the question and any other moves on, so question 1 takes three
        // attempts (Partial, Not Found, Complete), question 2 one Partial, question 3 one Not
        // Found, and questions 4 to 20 one each: 22 attempts in all.
        String[] answers = { "Partial answer, have another attempt", "Answer not found, have another attempt",
                "Yes! complete answer", "Partial answer, skip question", "Answer not found, skip question" };
        for (int shown = 0, index = 0; index < 20; shown++) {
            String answer = shown < answers.length ? answers[shown] : "Yes! complete answer";
            attempt(index, answer, 0);
            if (!answer.contains("another attempt"))
                index++;
        }

        form = frame(QuestionnaireForm.class);
        // Finishing the questions must send exactly one mail, whose subject ends with the user's
        // email after two other #-separated parts, and store exactly one raw result.
        assertEquals(1, mail.getReceivedMessages().length);
        assertEquals("Mooney#KSearch#ann@localhost", mail.getReceivedMessages()[0].getSubject());
        assertEquals(1, new RrsClient("http://localhost:8082/rrs-web/").searchRawResults("{ ?result ?p ?o }").size());
        EvaluationRun run = controller.getEvaluationRun();
        assertEquals(WRAPPER, run.getTool().getWrapperClassName());
        assertEquals(install.getPath(), run.getTool().getToolInstallPath());
        assertEquals("true", serialized("//testDataLoadSuccess"));
        // Selects every attempt of the first question in the serialized run.
        String first = "//questionsResponses/a/*[1]/attempts/*";
        assertEquals("3", serialized("count(" + first + ")"));
        assertEquals("Partial", serialized(first + "[1]/answerSatisfaction"));
        assertEquals("Not Found", serialized(first + "[2]/answerSatisfaction"));
        assertEquals("Complete", serialized(first + "[3]/answerSatisfaction"));
        // The complete attempt must point to the results file that the search tool wrote.
        assertTrue(serialized(first + "[3]/attempResults/resultsLocation").endsWith("KSearchResults.xml"));
        assertEquals("Partial", serialized("//questionsResponses/a/*[2]/attempts/*[last()]/answerSatisfaction"));
        assertEquals("Not Found", serialized("//questionsResponses/a/*[3]/attempts/*[last()]/answerSatisfaction"));
        assertEquals("1", serialized("count(//questionsResponses/a/*[20]/attempts/*)"));
        // the run ends at the last question, whatever attempts came before
        assertEquals(19, run.getCurrentQuestionIndex());

        // Next on the questionnaire leads to the thank-you form, whose Finish ends the program.
        press(button(form, "Next"));
        final int[] exit = { -1 };
        // This security manager allows every permission but turns System.exit into a recorded
        // status and a SecurityException, so the JVM that runs the tests keeps going.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            press(button(frame(ThankYouForm.class), "Finish"));
            // The pause lets the event thread run the Finish click, and with it the exit call,
            // before the manager is removed.
            Thread.sleep(300);
        } finally {
            // Removed in finally so nothing after this test runs under the manager.
            System.setSecurityManager(null);
        }
        // Finish must exit with status 0; -1 would remain if exit were never called.
        assertEquals(0, exit[0]);
    }

    @Test
    public void interruptedRunGoesOnWhereItStopped() throws Exception {
        // Resumes a run stopped at question 20 for another user, with the real wrapper.
        EvaluationController restarted = restartAtTheLastQuestion(WRAPPER, "Bob", "bob@localhost");

        long pause = 3000;
        // The search is preceded by a pause of 3000 ms, held open by the pause dialog.
        attempt(19, "Yes! complete answer", pause);

        frame(QuestionnaireForm.class);
        assertEquals("bob@localhost", restarted.getEvaluationRun().getUser().getEmail());
        // Both recorded times must come out below the 3000 given as the pause, so the paused time
        // must not count towards them.
        assertTrue(Double.parseDouble(serialized("//questionsResponses/a/*[20]/attempts/*[1]/attemptTime")) < pause);
        assertTrue(Double.parseDouble(serialized("//questionsResponses/a/*[20]/attempts/*[1]/inputTime")) < pause);
        // Only one mail exists, as each test starts a new mail server; its subject must carry the
        // resumed user's email.
        assertEquals("Mooney#KSearch#bob@localhost", mail.getReceivedMessages()[0].getSubject());
    }

    @Test
    public void attemptsWithoutResultsAreRecordedAsFailed() throws Exception {
        // Resumes at question 20 with the failing wrapper, whose first search never yields
        // results.
        EvaluationController restarted = restartAtTheLastQuestion(FailingWrapper.class.getName(), "Cy", "cy@localhost");

        search(19, 0);
        Thread.sleep(55000); // the controller waits 60 s for the tool's results
        // The first attempt timed out, so the program asks whether to try again; Yes keeps the
        // question. The second attempt has results ready but no location, and No after it ends the
        // questions.
        close(dialog("Another atempt?"), "Yes");
        attempt(19, "Yes! complete answer", 0);
        close(dialog("Another atempt?"), "No");

        frame(QuestionnaireForm.class);
        String attempts = "//questionsResponses/a/*[20]/attempts/*";
        // Both attempts must be recorded as failed, one with the timeout message and one with the
        // message for a null result.
        assertEquals("2", serialized("count(" + attempts + ")"));
        assertEquals("false", serialized(attempts + "[1]/executionSuccessful"));
        assertEquals("Took so long to return results", serialized(attempts + "[1]/executionMessage"));
        assertEquals("false", serialized(attempts + "[2]/executionSuccessful"));
        assertEquals("Tool returned null as a result", serialized(attempts + "[2]/executionMessage"));
        // Failed attempts do not move the run past the last question.
        assertEquals(19, restarted.getEvaluationRun().getCurrentQuestionIndex());
    }

    /**
     * Leaves the user's run with the wrapper at the last question, as a run that was interrupted
     * there, and starts the program again on it.
     */
    private EvaluationController restartAtTheLastQuestion(String wrapper, String name, String email) throws Exception {
        // A first controller writes a run as one interrupted at the last question: wrapper, user,
        // last form "Questions" and index 19, serialized to the file the program reads on start.
        // Its frames are then disposed so only the restarted program's forms remain.
        EvaluationController first = new EvaluationController();
        first.initialise();
        first.setToolWrapperPath(install.getPath(), wrapper);
        first.storeUserData(name, email);
        first.setLastformName("Questions");
        first.getEvaluationRun().setCurrentQuestionIndex(19);
        first.serializeObject(first.getEvaluationRun(), first.getSerializedResultsFile());
        for (Frame frame : Frame.getFrames())
            frame.dispose();

        final EvaluationController restarted = new EvaluationController();
        // The restarted controller initialises on its own thread, so this method returns at once
        // and the test thread can drive the forms it shows.
        new Thread(() -> restarted.initialise()).start();
        return restarted;
    }

    /**
     * The search tool as one whose results of the first search never come, and whose results of
     * the next searches have no location.
     */
    public static class FailingWrapper extends KSearchWrapper {

        /**
         * Number of calls that found the user's input complete.
         */
        private int searches;

        @Override
        public boolean isUserInputComplete() {
            // Every call that reports complete input adds one to the count; isResultSetReady only
            // defers to the tool once the count has passed one.
            boolean complete = super.isUserInputComplete();
            if (complete)
                searches++;
            return complete;
        }

        @Override
        public boolean isResultSetReady() {
            return searches > 1 && super.isResultSetReady();
        }

        @Override
        public URL getResults() {
            // Always null, so even a ready result set has no location.
            return null;
        }
    }

    /**
     * Waits for the question, searches it at the tool (after a pause, where given) and answers
     * whether it was found.
     */
    private void attempt(int index, String answer, long pause) throws Exception {
        // The answer dialog appears only after the search, so search must come first.
        search(index, pause);
        final JDialog dialog = dialog("Answer found?");
        for (Component component : all(dialog))
            if (component instanceof JComboBox) {
                // The answer is chosen in the dialog's combo box on the event thread, and the test
                // waits for it before pressing OK.
                final JComboBox<?> box = (JComboBox<?>) component;
                SwingUtilities.invokeAndWait(() -> box.setSelectedItem(answer));
            }
        close(dialog, "OK");
    }

    /**
     * Waits for the question and searches it at the tool (after a pause, where given).
     */
    private void search(int index, long pause) throws Exception {
        // each attempt shows a new form, once the tool's results of the last one are taken
        JFrame form = frame(QuestionsForm.class, "Question " + (index + 1) + " of 20");
        // Waits up to 300 × 100 ms for a form other than the last one used, since repeated
        // attempts at one question carry the same title and the old form may still be showing.
        for (int i = 0; i < 300 && form == lastQuestion; i++) {
            Thread.sleep(100);
            form = frame(QuestionsForm.class, "Question " + (index + 1) + " of 20");
        }
        lastQuestion = form;
        String question = null;
        if (pause > 0) {
            // The pause control is found by its component name, and the pause dialog is kept open
            // for the given time before OK.
            press(named(form, "pause"));
            JDialog paused = dialog("Experiment Paused");
            Thread.sleep(pause);
            close(paused, "OK");
        }
        // The question is the text of a bold label ending in "?"; if more than one matches, the
        // last one in component order wins.
        for (Component component : all(form))
            if (component instanceof JLabel && ((JLabel) component).getFont().isBold()
                    && ((JLabel) component).getText().endsWith("?"))
                question = ((JLabel) component).getText();
        // The question is sent to the search tool through its connector, with the suite name, as
        // the user's search would be.
        new KSearchConnector().performSearch("MooneyTestSuite", question);
    }

    /**
     * Evaluates the XPath expression on the run as the program serialized it.
     */
    private static String serialized(String expression) throws Exception {
        // The file is parsed again on each call, so every assertion sees what the program last
        // wrote.
        return XPathFactory.newInstance().newXPath().evaluate(expression, DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(new File("resources/serializedResults.xml")));
    }

    private static JFrame frame(Class<?> type) throws Exception {
        return frame(type, null);
    }

    /**
     * Waits for a shown form of the type that holds the text.
     */
    private static JFrame frame(Class<?> type, String text) throws Exception {
        // 300 polls of 100 ms give about 30 s before the form counts as not shown.
        for (int i = 0; i < 300; i++) {
            for (Frame frame : Frame.getFrames())
                if (type.isInstance(frame) && frame.isShowing() && (text == null || hasText(frame, text)))
                    return (JFrame) frame;
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Waits for the form to be hidden and for the next form of the type.
     */
    private static JFrame next(JFrame form, Class<?> type) throws Exception {
        // Without this wait, frame could return the old form, as it is still showing and of the
        // same type.
        for (int i = 0; i < 300 && form.isShowing(); i++)
            Thread.sleep(100);
        return frame(type);
    }

    private static JDialog dialog(String title) throws Exception {
        // Polls the same way as frame, matching the dialog's title exactly.
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle()))
                    return (JDialog) window;
            Thread.sleep(100);
        }
        throw new AssertionError("dialog " + title + " not shown");
    }

    private static boolean hasText(Container container, String text) {
        for (Component component : all(container))
            if (component instanceof JLabel && text.equals(((JLabel) component).getText()))
                return true;
        return false;
    }

    /**
     * Collects every descendant depth first, each parent before its children.
     */
    private static List<Component> all(Container container) {
        List<Component> components = new ArrayList<Component>();
        for (Component component : container.getComponents()) {
            components.add(component);
            if (component instanceof Container)
                components.addAll(all((Container) component));
        }
        return components;
    }

    /**
     * The button with the text, or, for a null text, the one that shows only an icon.
     */
    private static AbstractButton button(Container container, String text) {
        // Only showing buttons count, and the first match in depth-first order is taken.
        for (Component component : all(container))
            if (component instanceof AbstractButton && component.isShowing()
                    && (text == null ? ((AbstractButton) component).getText().isEmpty()
                            : text.equals(((AbstractButton) component).getText())))
                return (AbstractButton) component;
        throw new AssertionError("no button " + text);
    }

    private static Component named(Container container, String name) {
        for (Component component : all(container))
            if (name.equals(component.getName()))
                return component;
        throw new AssertionError("no " + name);
    }

    /**
     * The text fields from top to bottom.
     */
    private static List<JTextField> fields(Container container) {
        List<JTextField> fields = new ArrayList<JTextField>();
        for (Component component : all(container))
            if (component instanceof JTextField)
                fields.add((JTextField) component);
        // Sorting by the y position of each field's top-left corner within the container makes
        // index 0 the topmost field whatever the order of the components.
        fields.sort(Comparator.comparingInt(field -> SwingUtilities.convertPoint(field, 0, 0, container).y));
        return fields;
    }

    private static void enter(Component field, String text) throws Exception {
        // invokeAndWait makes sure the text is set before the test's next step.
        SwingUtilities.invokeAndWait(() -> ((JTextField) field).setText(text));
    }

    private static void press(Component button) {
        // invokeLater returns at once, so a click that opens a modal dialog does not block the
        // test thread that must then answer it.
        SwingUtilities.invokeLater(() -> ((AbstractButton) button).doClick());
    }

    private static void close(JDialog dialog, String buttonText) {
        press(button(dialog, buttonText));
        // Waits up to 100 × 50 ms, about 5 s, for the dialog to hide; an interrupt ends the wait
        // early without failing.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
