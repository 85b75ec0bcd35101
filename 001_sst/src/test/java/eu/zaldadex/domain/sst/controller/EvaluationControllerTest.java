/*
 * Before each test, starts HTTP servers for the test data (8081) and for the results (8082), plus
 * a GreenMail SMTP server on 3025, and deletes the serialized results file. After each test it
 * stops them all, disposes every AWT frame and deletes the file again. The first test checks that
 * initialise loads 20 questions, the ontology, the tool, the questionnaires and the first form.
 * The second checks that finalizeEvaluation mails the serialized run and uploads one raw result
 * per user with one data item per question.
 */
package eu.zaldadex.domain.sst.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import eu.zaldadex.domain.sst.controller.gui2.ToolWrapperForm;
import eu.zaldadex.domain.sst.controller.toolresults.EvaluationRun;
import eu.zaldadex.domain.sst.controller.toolresults.QuestionResponse;
import eu.zaldadex.platform.repos.common.Identifiers;
import eu.zaldadex.platform.repos.rrs.client.RawResultRrsClient;
import eu.zaldadex.platform.repos.rrs.client.RawResultSuite;

import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ResultsRepository;
import stubs.TestDataRepository;

/**
 * Runs against the stand-ins on the ports of resources/config.properties.
 */
public class EvaluationControllerTest {

    private HttpServer testData;
    private HttpServer results;
    private GreenMail mail;

    @Before
    public void startServices() throws Exception {
        testData = TestDataRepository.start(8081);
        results = ResultsRepository.start(8082);
        // GreenMail keeps every message it receives, which getReceivedMessages returns later for
        // the assertions.
        mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        // Deleting the file first means the second test compares the attachment with a file
        // written by this run only.
        new File("resources/serializedResults.xml").delete();
    }

    @After
    public void stopServices() {
        testData.stop(0);
        results.stop(0);
        mail.stop();
        // Frames the controller opened are disposed so that a later test's Frame.getFrames scan
        // does not see them.
        for (Frame frame : Frame.getFrames())
            frame.dispose();
        new File("resources/serializedResults.xml").delete();
    }

    @Test
    public void initialiseStartsANewRunFromTheTestData() throws Exception {
        EvaluationController controller = new EvaluationController();
        controller.initialise();

        EvaluationRun run = controller.getEvaluationRun();
        List<String> questions = Files.readAllLines(new File("resources/mooneyQuestions.txt").toPath());
        assertEquals(20, questions.size());
        assertEquals("What is the capital of Texas?", questions.get(0));
        assertTrue(new File("resources/mooney.owl").length() > 0);
        assertEquals(questions, run.getTestDataSet().getQuestions());
        // A TreeSet removes duplicate IDs. A size of 20 with a last value of 20, plus get(id - 1)
        // never throwing, forces the IDs to be exactly 1 to 20.
        TreeSet<Integer> ids = new TreeSet<Integer>();
        for (Object response : run.getQuestionsResponses()) {
            QuestionResponse questionResponse = (QuestionResponse) response;
            ids.add(questionResponse.getQuestionID());
            // IDs are 1-based: ID 1 maps to questions.get(0), "What is the capital of Texas?".
            assertEquals(questions.get(questionResponse.getQuestionID() - 1), questionResponse.getQuestionText());
        }
        assertEquals(20, ids.size());
        assertEquals(Integer.valueOf(20), ids.last());
        assertEquals("KSearch", run.getTool().getName());
        assertEquals(Arrays.asList("http://questionnaire.example/sus", "http://questionnaire.example/extended",
                "http://questionnaire.example/demographics"), run.getQuestionnaireUrlList());
        assertEquals("ToolWrapper", run.getLastformName());
        boolean shown = false;
        // |= makes the check pass if any frame is a visible ToolWrapperForm.
        for (Frame frame : Frame.getFrames())
            shown |= frame instanceof ToolWrapperForm && frame.isVisible();
        assertTrue(shown);
    }

    @Test
    public void finalizeEvaluationMailsAndUploadsTheRun() throws Exception {
        EvaluationController controller = new EvaluationController();
        controller.initialise();
        // The email given here has to reach both the subject and the attachment.
        controller.storeUserData("Ann", "ann@localhost");

        controller.finalizeEvaluation();

        MimeMessage[] messages = mail.getReceivedMessages();
        assertEquals(1, messages.length);
        // The subject joins the test data name, the tool name and the user's email with '#'.
        assertEquals("Mooney#KSearch#ann@localhost", messages[0].getSubject());
        assertEquals("results@localhost", messages[0].getAllRecipients()[0].toString());
        String attachment = GreenMailUtil.getBody(((MimeMultipart) messages[0].getContent()).getBodyPart(1));
        assertTrue(attachment.contains("ann@localhost"));
        // Line endings are normalised because mail transfer turns them into CRLF.
        assertEquals(new String(Files.readAllBytes(new File("resources/serializedResults.xml").toPath()),
                StandardCharsets.UTF_8).trim(), attachment.replace("\r\n", "\n").trim());

        String base = "http://localhost:8082/rrs-web/";
        List<URL> uploaded = new RawResultRrsClient(base).searchRawResults(
                "{ ?result <" + Identifiers.NAMESPACE + "ofUser> \"ann@localhost\" }");
        assertEquals(1, uploaded.size());
        // The artifact's identifier is the URL-decoded last path segment, because RepositoryClient
        // escapes identifiers inside URLs.
        String id = java.net.URLDecoder.decode(uploaded.get(0).getPath().replaceAll(".*/", ""), "UTF-8");
        assertTrue(id.startsWith("SST-UITL-KSearch-"));
        RawResultSuite suite = new RawResultSuite(base, id);
        for (int i = 1; i <= 20; i++) {
            // Each question i has a data item named "q" + i + ".xml" that holds its questionID.
            URL item = suite.getDataItem(Identifiers.NAMESPACE + "DataItem", null, "q" + i + ".xml");
            String response = new String(item.openStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(response.contains("<questionID>" + i + "</questionID>"));
        }
    }
}
