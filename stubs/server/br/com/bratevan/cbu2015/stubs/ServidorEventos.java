/*
 * Stand-in for the event's backend: the PHP pages the app calls (visitors, password mail, device
 * ids, questions, feedback, the event tables and their images) can't be had here, so this small
 * server answers them. It routes by path whatever the host (stubs/hosts points every host the app
 * names at this machine), keeps what it is sent in memory, and serves the event from stubs/dados.json
 * and the images from stubs/img/. It listens where the hosts file puts the app's hosts (127.0.0.1):
 * HTTP on port 80; HTTPS on 443 with the key in the PKCS12 store named by javax.net.ssl.trustStore
 * (password javax.net.ssl.trustStorePassword).
 */
package br.com.bratevan.cbu2015.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers requests on a fixed set of PHP paths from in-memory state and serves any other path as a
 * stylesheet, a file from img, or a 404. Each request merges its query string and form body into
 * one parameter map, and pagina then picks a handler by exact path. It does so while holding the
 * instance lock, which the test accessors and limpar also take. Accounts are kept by lowercased
 * email, and questions, feedback, device ids and mails are kept in lists. Event tables are served
 * from the parsed dados.json, and an exception inside a request gives status 200 with the text
 * erro.
 */
public class ServidorEventos {

    private static final String PHP = "/app/cbu2015/php/";
    private static final String HOST = "www.servidor-eventos.example";

    private final Path pasta;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    // What the server keeps, as the PHP pages' database would.
    private JsonObject dados;
    private final Map<String, Map<String, String>> contas = new LinkedHashMap<>();
    private final List<JsonObject> perguntas = new ArrayList<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final List<String> idsDispositivos = new ArrayList<>();
    private final List<Map<String, String>> emailsEnviados = new ArrayList<>();
    private int ultimoIdConta;

    public ServidorEventos(Path pasta) throws IOException {
        this.pasta = pasta;
        limpar();
    }

    /** Starts on ports 80 and 443 with the data of the folder in property stubs.pasta (default "stubs"). */
    public static ServidorEventos iniciar() throws Exception {
        return iniciar(Paths.get(System.getProperty("stubs.pasta", "stubs")), 80, 443);
    }

    /** portaHttps &lt; 0, or no javax.net.ssl.trustStore set: HTTP only. */
    public static ServidorEventos iniciar(Path pasta, int portaHttp, int portaHttps) throws Exception {
        ServidorEventos s = new ServidorEventos(pasta);
        s.executor = Executors.newFixedThreadPool(4);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), portaHttp), 0);
        s.http.createContext("/", s::atender);
        s.http.setExecutor(s.executor);
        s.http.start();
        String loja = System.getProperty("javax.net.ssl.trustStore");
        if (portaHttps >= 0 && loja != null) {
            s.https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), portaHttps), 0);
            s.https.setHttpsConfigurator(new HttpsConfigurator(contextoTls(loja,
                    System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray())));
            s.https.createContext("/", s::atender);
            s.https.setExecutor(s.executor);
            s.https.start();
        }
        return s;
    }

    private static SSLContext contextoTls(String arquivo, char[] senha) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(arquivo)) {
            ks.load(in, senha);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, senha);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public void parar() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** Forgets everything kept and reloads dados.json. */
    public synchronized void limpar() throws IOException {
        dados = new JsonParser().parse(new String(Files.readAllBytes(pasta.resolve("dados.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        contas.clear();
        perguntas.clear();
        feedbacks.clear();
        idsDispositivos.clear();
        emailsEnviados.clear();
        ultimoIdConta = 0;
    }

    // ---- accessors for tests ----

    /** The live table (atualizacoes, menuapp, telainicial, expositores, programacao, satelite, conteudo, ...) to edit. */
    public synchronized JsonArray tabela(String nome) {
        return dados.getAsJsonArray(nome);
    }

    /** Sets AtualizacaoNumero of NomeTabela (MenuApp, Programacao, ...) in the updates table. */
    public synchronized void alterarAtualizacao(String nomeTabela, int numero) {
        for (JsonElement e : tabela("atualizacoes")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("NomeTabela").getAsString().equals(nomeTabela)) {
                o.addProperty("AtualizacaoNumero", numero);
                return;
            }
        }
        throw new IllegalArgumentException("tabela desconhecida: " + nomeTabela);
    }

    /** Accounts (nome, email, telefone, senha, id) in order of registration. */
    public synchronized List<Map<String, String>> contas() {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> c : contas.values()) l.add(new LinkedHashMap<>(c));
        return l;
    }

    /** Questions as served: pergunta, usuario, atividade_id, horario. */
    public synchronized List<JsonObject> perguntas() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : perguntas) l.add(p.deepCopy());
        return l;
    }

    /** Feedback entries: app, feedback, email. */
    public synchronized List<Map<String, String>> feedbacks() {
        return copia(feedbacks);
    }

    public synchronized List<String> idsDispositivos() {
        return new ArrayList<>(idsDispositivos);
    }

    /** Mails it would have sent: para, assunto, senha, nomeApp, logo. */
    public synchronized List<Map<String, String>> emailsEnviados() {
        return copia(emailsEnviados);
    }

    private static List<Map<String, String>> copia(List<Map<String, String>> l) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> m : l) r.add(new LinkedHashMap<>(m));
        return r;
    }

    // ---- HTTP ----

    private void atender(HttpExchange ex) throws IOException {
        try {
            String caminho = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            lerFormulario(ex.getRequestURI().getRawQuery(), p);
            lerFormulario(new String(lerTudo(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            String resposta;
            synchronized (this) {
                resposta = pagina(caminho, p);
            }
            if (resposta == null && !ex.getRequestMethod().equals("GET")) {
                resposta = "erro";
            }
            if (resposta != null) {
                responder(ex, 200, resposta.startsWith("[") ? "application/json; charset=UTF-8"
                        : "text/html; charset=UTF-8", resposta.getBytes(StandardCharsets.UTF_8));
            } else if (caminho.endsWith("estilo.css")) {
                responder(ex, 200, "text/css; charset=UTF-8",
                        "body{font-family:sans-serif;margin:8px;color:#333}\n".getBytes(StandardCharsets.UTF_8));
            } else {
                String nome = caminho.substring(caminho.lastIndexOf('/') + 1);
                Path arq = pasta.resolve("img").resolve(nome);
                if (!nome.isEmpty() && !nome.startsWith(".") && Files.isRegularFile(arq)) {
                    responder(ex, 200, tipoArquivo(nome), Files.readAllBytes(arq));
                } else {
                    responder(ex, 404, "text/plain; charset=UTF-8", "404\n".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            try {
                responder(ex, 200, "text/html; charset=UTF-8", "erro".getBytes(StandardCharsets.UTF_8));
            } catch (Exception jaRespondido) {
                // the reply had already started
            }
        } finally {
            ex.close();
        }
    }

    /** The reply of a PHP page, or null when the path is no page. */
    private String pagina(String caminho, Map<String, String> p) {
        switch (caminho) {
            case PHP + "cbu2015_visitantes.php": return visitantes(p);
            case "/app/config/emailAutomatico.php": return emailAutomatico(p);
            case PHP + "cbu2015_android_IDs.php": return idsAndroid(p);
            case PHP + "cbu2015_pergunta.php": return pergunta(p);
            case "/app/config/app_feedback.php": return feedback(p);
            case "/app/config/buscasSimples.php": return buscaSimples(p);
            case PHP + "cbu2015_expositores.php": return tabelaJson("expositores");
            case PHP + "cbu2015_programacao.php": return tabelaJson("programacao");
            case PHP + "cbu2015_satelite.php": return tabelaJson("satelite");
            default: return caminho.endsWith(".php") ? "erro" : null;
        }
    }

    private String visitantes(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        String senha = p.getOrDefault("senha", "");
        if (email.isEmpty()) return "erro";
        Map<String, String> conta = contas.get(email.toLowerCase());
        switch (p.getOrDefault("condicao", "")) {
            case "insereCadastro":
                if (conta != null) return "usuario ja existe";
                if (senha.isEmpty()) return "erro";
                conta = new LinkedHashMap<>();
                conta.put("nome", p.getOrDefault("nome", ""));
                conta.put("email", email);
                conta.put("telefone", p.getOrDefault("telefone", ""));
                conta.put("senha", senha);
                conta.put("id", String.valueOf(++ultimoIdConta));
                contas.put(email.toLowerCase(), conta);
                return "cadastro realizado";
            case "buscaCadastroLogin":
                if (conta == null || !conta.get("senha").equals(senha)) return "erro";
                JsonArray arr = new JsonArray();
                JsonObject o = new JsonObject();
                for (Map.Entry<String, String> e : conta.entrySet()) o.addProperty(e.getKey(), e.getValue());
                arr.add(o);
                return arr.toString();
            default:
                return "erro";
        }
    }

    private String emailAutomatico(Map<String, String> p) {
        if (!"cbu2015_visitantes".equals(p.get("tabela"))) return "erro";
        Map<String, String> conta = contas.get(p.getOrDefault("email", "").trim().toLowerCase());
        if (conta == null) return "Nao encontrado";
        Map<String, String> mail = new LinkedHashMap<>();
        mail.put("para", conta.get("email"));
        mail.put("assunto", p.getOrDefault("assunto", ""));
        mail.put("senha", conta.get("senha"));
        mail.put("nomeApp", p.getOrDefault("nomeApp", ""));
        mail.put("logo", p.getOrDefault("logo", ""));
        emailsEnviados.add(mail);
        return "Enviado";
    }

    private String idsAndroid(Map<String, String> p) {
        String antigo = p.getOrDefault("registrationIdShared", "");
        switch (p.getOrDefault("condicao", "")) {
            case "insereOuAtualizaId":
                String novo = p.getOrDefault("registrationId", "");
                if (novo.isEmpty()) return "erro";
                int i = antigo.isEmpty() ? -1 : idsDispositivos.indexOf(antigo);
                if (i >= 0) idsDispositivos.set(i, novo);
                else idsDispositivos.add(novo);
                while (idsDispositivos.indexOf(novo) != idsDispositivos.lastIndexOf(novo)) {
                    idsDispositivos.remove(idsDispositivos.lastIndexOf(novo));
                }
                return "ok";
            case "removeId":
                idsDispositivos.remove(antigo);
                return "ok";
            default:
                return "erro";
        }
    }

    private String pergunta(Map<String, String> p) {
        switch (p.getOrDefault("condicao", "")) {
            case "inserir":
                int atividade = Integer.parseInt(p.getOrDefault("atividade_id", "").trim());
                String usuario = p.getOrDefault("user_id", "");
                for (Map<String, String> c : contas.values()) {
                    if (c.get("id").equals(usuario)) {
                        usuario = c.get("nome");
                        break;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("pergunta", p.getOrDefault("pergunta", ""));
                o.addProperty("usuario", usuario);
                o.addProperty("atividade_id", atividade);
                o.addProperty("horario", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                perguntas.add(o);
                return "pergunta enviada";
            case "buscar":
                JsonArray arr = new JsonArray();
                for (JsonObject q : perguntas) arr.add(q);
                return arr.toString();
            default:
                return "erro";
        }
    }

    private String feedback(Map<String, String> p) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : new String[]{"app", "feedback", "email"}) f.put(k, p.getOrDefault(k, ""));
        if (f.get("feedback").trim().isEmpty()) return "erro";
        feedbacks.add(f);
        return "feedback inserido";
    }

    private String buscaSimples(Map<String, String> p) {
        String t = p.getOrDefault("tabela", "");
        if (!t.startsWith("cbu2015_")) return "erro";
        switch (t.substring(8)) {
            case "atualizacoes": case "menuapp": case "telainicial": case "conteudo":
            case "trabalhos": case "patrocinadores": case "banners":
                return tabelaJson(t.substring(8));
            default:
                return "erro";
        }
    }

    private String tabelaJson(String nome) {
        JsonArray t = dados.getAsJsonArray(nome);
        return t == null ? "erro" : t.toString();
    }

    // ---- helpers ----

    private static void lerFormulario(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String par : s.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i);
            String v = i < 0 ? "" : par.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] lerTudo(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static String tipoArquivo(String nome) {
        String n = nome.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    private static void responder(HttpExchange ex, int status, String tipo, byte[] corpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        if (corpo.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(corpo);
            }
        }
    }

    /** java ... ServidorEventos [folder with dados.json and img/]; stops on Enter or Ctrl-C. */
    public static void main(String[] args) throws Exception {
        Path pasta = Paths.get(args.length > 0 ? args[0] : System.getProperty("stubs.pasta", "stubs"));
        ServidorEventos s = iniciar(pasta, 80, 443);
        Runtime.getRuntime().addShutdownHook(new Thread(s::parar));
        System.out.println("ServidorEventos: " + InetAddress.getByName(HOST) + " ports 80" + (s.https != null ? " and 443" : "")
                + ", data " + pasta.toAbsolutePath());
        if (System.in.read() >= 0) System.exit(0);
        Thread.currentThread().join();
    }
}
