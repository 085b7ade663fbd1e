/*
 * Sends form POSTs to the server and returns the response body as text. executaHttpPostParametros
 * URL-encodes the map into a body and executaHttpPost uses an empty one; both hand it to
 * executaPost, which checks connectivity, writes the body, reads the whole response and turns each
 * failure into one of two fixed strings, so no exception reaches the caller.
 */
package br.com.bratevan.cbu2015.bean;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POSTs to the server. Both methods block, so they run in doInBackground, and never return null:
 * the body trimmed, "erro" on any failure, or SEM_INTERNET when offline.
 */
public class ConexaoServidor {

	private static final String ERRO = "erro";
	private static final String SEM_INTERNET = "Você não está conectado à internet";

	/**
	 * Form POST (application/x-www-form-urlencoded, UTF-8), parameters in the map's order.
	 */
	public static String executaHttpPostParametros(String url, Map<String, Object> params, Context context) {
		StringBuilder corpo = new StringBuilder();
		try {
			for (Map.Entry<String, Object> par : params.entrySet()) {
				// '&' goes only between pairs: {a=1, b="x y"} gives "a=1&b=x+y".
				if (corpo.length() > 0) {
					corpo.append('&');
				}
				corpo.append(URLEncoder.encode(par.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(par.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
			// An encoding failure returns "erro" before connectivity is checked.
			return ERRO;
		}
		return executaPost(url, corpo.toString(), context);
	}

	/**
	 * POST with an empty body.
	 */
	public static String executaHttpPost(String url, Context context) {
		return executaPost(url, "", context);
	}

	private static String executaPost(String endereco, String corpo, Context context) {
		// Checked first, so an offline device gets SEM_INTERNET and no connection is opened.
		if (!new ConexaoInternet().isOnline(context)) {
			return SEM_INTERNET;
		}
		HttpURLConnection conexao = null;
		try {
			conexao = (HttpURLConnection) new URL(endereco).openConnection();
			conexao.setConnectTimeout(15000);
			conexao.setReadTimeout(30000);
			conexao.setRequestMethod("POST");
			conexao.setDoOutput(true);
			conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream saida = conexao.getOutputStream();
			saida.write(corpo.getBytes("UTF-8"));
			saida.close();
			// Integer division keeps the hundreds digit: 200 gives 2 and passes, while 404 and 500
			// return "erro" unread.
			if (conexao.getResponseCode() / 100 != 2) {
				return ERRO;
			}
			InputStream entrada = conexao.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Only the lidos bytes of each read are copied, so a short last read adds no stale
			// buffer bytes.
			for (int lidos; (lidos = entrada.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, lidos);
			}
			entrada.close();
			return new String(bytes.toByteArray(), "UTF-8").trim();
		} catch (Exception e) {
			return ERRO;
		} finally {
			// Runs on every return, including the early "erro" ones.
			if (conexao != null) {
				conexao.disconnect();
			}
		}
	}

}
