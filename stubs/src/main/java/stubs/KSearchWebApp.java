package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.openrdf.model.Literal;
import org.openrdf.model.Model;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.impl.LinkedHashModel;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.Rio;

/**
 * STAND-IN of the search tool's web application, for runs and tests on this machine. It serves
 * http://localhost:{port}/k-forms/controlservlet and keeps its files in the install folder that
 * the tool wrapper is set to:
 * cmd=upload_rdf&Input_Directory={file URI} loads an RDF/XML ontology for searching;
 * cmd=alt_search&docType=..&resultFormat=xml&criteriaJSON=.. searches the words of the criteria in
 * the labels and literal values of the ontology's resources, logs its internal query to
 * logs/search_queries.tsv, writes logs/search_results.xml and answers with it;
 * cmd=get_last_gen_query answers the last internal query.
 * Start: java stubs.KSearchWebApp {install folder} [port] (default 9090).
 */
public class KSearchWebApp {

    private static final Set<String> STOP_WORDS = new LinkedHashSet<String>(Arrays.asList("what", "which",
            "the", "are", "how", "many", "does", "with", "that", "for", "and", "from", "through", "give", "tell"));

    private final File webapp;

    private Model ontology = new LinkedHashModel();

    private String lastQuery = "";

    private int searches;

    public KSearchWebApp(File install) throws IOException {
        webapp = new File(install, "KSearch-with-apache/lib/apache-tomcat-6.0.29/webapps/k-forms");
        new File(webapp, "logs").mkdirs();
        new File(install, "KSearch-with-apache/bin").mkdirs();
        File settings = new File(webapp, "document_settings/Seals.properties");
        settings.getParentFile().mkdirs();
        InputStream in = KSearchWebApp.class.getResourceAsStream("/Seals.properties");
        Files.write(settings.toPath(), in.readAllBytes());
        in.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9090;
        start(new File(args[0]), port);
        System.out.println("Search tool stand-in at http://localhost:" + port + "/k-forms/controlservlet, install folder "
                + new File(args[0]).getAbsolutePath());
    }

    /**
     * Starts the web application on the loopback port with the given install folder.
     */
    public static HttpServer start(File install, int port) throws IOException {
        final KSearchWebApp app = new KSearchWebApp(install);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/k-forms/controlservlet", exchange -> {
            try {
                app.handle(exchange);
            } catch (Exception e) {
                ResultsRepository.send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            }
        });
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        Map<String, String> parameters = ResultsRepository.parameters(exchange);
        String cmd = String.valueOf(parameters.get("cmd"));
        if (cmd.equals("upload_rdf")) {
            InputStream in = URI.create(parameters.get("Input_Directory")).toURL().openStream();
            ontology = Rio.parse(in, parameters.get("Input_Directory"), RDFFormat.RDFXML);
            in.close();
            ResultsRepository.send(exchange, 200, "text/plain", ("loaded " + ontology.size() + " statements").getBytes("UTF-8"));
        } else if (cmd.equals("alt_search")) {
            byte[] results = search(String.valueOf(parameters.get("docType")), String.valueOf(parameters.get("criteriaJSON")));
            ResultsRepository.send(exchange, 200, "text/xml", results);
        } else if (cmd.equals("get_last_gen_query")) {
            ResultsRepository.send(exchange, 200, "text/plain", lastQuery.getBytes("UTF-8"));
        } else {
            ResultsRepository.send(exchange, 400, "text/plain", ("unknown cmd " + cmd).getBytes("UTF-8"));
        }
    }

    /**
     * The internal query is a case-insensitive pattern of the criteria's words (three letters or
     * more, question words left out), e.g. (?i)\b(rivers|minnesota)\b; a resource is found when one
     * of its literal values, labels among them, matches it.
     */
    private byte[] search(String docType, String criteria) throws IOException {
        List<String> words = new ArrayList<String>();
        for (String word : criteria.toLowerCase().split("[^\\p{L}\\p{N}]+"))
            if (word.length() > 2 && !STOP_WORDS.contains(word) && !words.contains(word))
                words.add(word);
        lastQuery = "(?i)\\b(" + String.join("|", words) + ")\\b";
        Pattern pattern = Pattern.compile(words.isEmpty() ? "(?!)" : lastQuery);
        Set<Resource> found = new LinkedHashSet<Resource>();
        for (Statement statement : ontology)
            if (statement.getObject() instanceof Literal
                    && pattern.matcher(statement.getObject().stringValue()).find())
                found.add(statement.getSubject());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<results>\n");
        for (Resource resource : found)
            xml.append("  <result>\n    <binding name=\"resource\">\n      <uri>").append(resource.stringValue())
                    .append("</uri>\n    </binding>\n  </result>\n");
        xml.append("</results>\n");
        byte[] results = xml.toString().getBytes(StandardCharsets.UTF_8);
        Files.write(new File(webapp, "logs/search_results.xml").toPath(), results);
        Files.write(new File(webapp, "logs/search_queries.tsv").toPath(),
                (++searches + "\t" + docType + "\t" + lastQuery + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return results;
    }
}
