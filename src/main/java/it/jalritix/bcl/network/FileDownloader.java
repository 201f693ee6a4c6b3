package it.jalritix.bcl.network;

import it.jalritix.bcl.IO.IOUtils;
import it.jalritix.bcl.IO.StreamCopier;
import it.jalritix.bcl.diagnostic.AssertionHandler;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Permette di scaricare un file. Di default effettua l'intera operazione con il metodo download,
 * ma è possibile scomporla:
 * <ol>
 * <li>Scarico iniziale degli header.</li>
 * <li>Altre istruzioni utente (get di informazioni al file).</li>
 * <li>Scarico del contenuto.</li>
 * </ol>
 * Ogni istanza può essere usata una sola volta.
 * 
 * 
 */
public class FileDownloader implements Closeable {
	/** Connessione verso l'URL del file. */
	private HttpURLConnection connection;

	/** Flag. Settato se l'utente ha scaricato volontariamente gli header. */
	private boolean userDownloadedHeaders;

	/** Flag. Setta a true se gli header sono già stati scaricati. */
	private boolean hasDownloadedHeaders;

	/** Flag. Setta a true se l'istanza è già stata usata. */
	private boolean instanceAlreadyBeenUsed;

	/** Indirizzo da cui scaricare il file. */
	private URL from;

	/** Stream su cui copiare il file. */
	private OutputStream to;

	/** Oggetto per la copia del file. */
	private StreamCopier copier;

	/**
	 * This is handed to the copier only when download runs, so it must be set before download to
	 * have any effect.
	 */
	private it.jalritix.bcl.IO.StreamCopier.UpdateListener updateListener;

	/** Codice di risposta. */
	private int responseCode;

	/** Socket factory usata per le connessioni HTTPS di questa istanza (null per quella di default). */
	private SSLSocketFactory sslSocketFactory;

	/**
	 * Costruttore.
	 * 
	 * @param from
	 *            Indirizzo del file da scaricare.
	 * @param to
	 *            Stream su cui scaricare il file.
	 * @param disableSslValidation
	 *            Usa un contesto SSL proprio dell'istanza, basato sui certificati della piattaforma (on/off).
	 */
	public FileDownloader(URL from, OutputStream to, boolean disableSslValidation) {
		this.from = from;
		this.to = to;

		this.instanceAlreadyBeenUsed = false;
		this.hasDownloadedHeaders = false;

		if (disableSslValidation) {
			this.disableSSLValidation();
		}
	}

	/** Prepara per questa istanza un contesto SSL basato sui certificati attendibili della piattaforma. */
	private void disableSSLValidation() {
		// A null KeyStore makes the factory use the platform's default trusted certificates. If
		// any step fails, the exception is only printed and sslSocketFactory stays null, so
		// connections use the default factory.
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, tmf.getTrustManagers(), new SecureRandom());
			this.sslSocketFactory = sc.getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
	}

	/** Scarica soltanto gli header del file da scaricare. */
	public void downloadHeaders() throws IOException {
		// This only blocks a second call to this method. download tracks its own flag separately.
		if (this.userDownloadedHeaders) {
			this.throwAlreadyUsedException();
		}

		// This tells download to reuse this connection instead of opening another. It is set
		// before connecting, so it stays set even if connecting fails.
		this.userDownloadedHeaders = true;
		this.downloadHeadersCore();
	}

	/**
	 * Apre la connessione e scarica gli header. Viene usato sia da downloadHeaders che da
	 * download.
	 */
	private void downloadHeadersCore() throws IOException {
		this.connection = (HttpURLConnection) from.openConnection();
		// The instance's own factory applies only to HTTPS connections. It must be set before
		// connect, because the handshake happens there.
		if (this.sslSocketFactory != null && this.connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) this.connection).setSSLSocketFactory(this.sslSocketFactory);
		}
		this.connection.connect();

		// getResponseCode reads the status line and headers. Caching the code means later getters
		// do not touch the network again.
		this.responseCode = connection.getResponseCode();
		// This is set only after both steps succeed. The header getters check it so they throw
		// IllegalStateException instead of reading from an unopened connection.
		this.hasDownloadedHeaders = true;
	}

	/**
	 * Trova il valore dell'header.
	 * 
	 * @param headerName
	 *            Chiave dell' header.
	 * @return Valore dell'header, null se non c'è.
	 */
	public String getHeaderValue(String headerName) {
		return this.connection.getHeaderField(headerName);
	}

	/** Ottiene la dimensione del file in byte. */
	public int getFileSize() {
		if (!this.hasFileSize()) {
			throw new UnsupportedOperationException("The connection doesn't provide a file length. "
					+ "Ensure to check the hasFileSize() " + "before calling getFileSize() in order to know "
					+ "whether the file size is available.");
		}

		return this.connection.getContentLength();
	}

	/** Ritorna true se la connessione fornisce la dimensione del file. */
	public boolean hasFileSize() {
		checkIfHeadersAreDownloaded();
		// getContentLength returns -1 when the length is unknown, and also when it is larger than
		// Integer.MAX_VALUE, so such files report no size.
		return this.connection.getContentLength() != -1;
	}

	/** Ottiene il codice di risposta del server. */
	public int getResponseCode() {
		this.checkIfHeadersAreDownloaded();
		return this.responseCode;
	}

	/** Ritorna true se la risposta indica il tipo di contenuto. */
	public boolean hasContentType() {
		this.checkIfHeadersAreDownloaded();

		String str = this.connection.getContentType();
		return str != null;
	}

	/**
	 * Ottiene il tipo di contenuto della risposta. Se il server non ha restituito il tipo di
	 * contenuto, ritorna una stringa vuota.
	 */
	public String getContentType() {
		if (!this.hasContentType()) {
			return "";
		}

		return this.connection.getContentType();
	}

	/**
	 * Setta uno UpdateListener.
	 * 
	 * @param updateListener
	 *            Listener che notifica l'avanzamento del download (può essere null).
	 */
	public void setUpdateListener(StreamCopier.UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * Scarica il file nello stream indicato.
	 * 
	 * @throws IOException
	 */
	public void download() throws IOException {
		if (this.instanceAlreadyBeenUsed) {
			this.throwAlreadyUsedException();
		}

		// The instance is marked as used before any I/O, so a failed download cannot be retried
		// with the same instance.
		this.instanceAlreadyBeenUsed = true;

		if (!this.userDownloadedHeaders) {
			downloadHeadersCore();
		}

		// For HTTP error statuses getInputStream throws IOException. Check getResponseCode first
		// if those responses need handling.
		InputStream responseStream = this.connection.getInputStream();
		this.copier = new StreamCopier(responseStream, this.to);
		this.copier.setUpdateListener(this.updateListener);
		// DontClose leaves the target stream open, so the caller that supplied it is responsible
		// for closing it.
		copier.startCopy(StreamCopier.CloseOptions.DontClose);
	}

	private void checkIfHeadersAreDownloaded() {
		if (!this.hasDownloadedHeaders) {
			throw new IllegalStateException("You need to download the headers with either downloadHeaders() or " +
					"download() before accessing headers information.");
		}
	}

	private void throwAlreadyUsedException() {
		throw new UnsupportedOperationException("FileDownloader can be used only once. If you need to download the same"
				+ " file again use another instance.");
	}

	/** Annulla il download. */
	public void cancel() {
		this.copier.cancel();
	}

	/** Chiude la connessione. */
	@Override
	public void close() throws IOException {
		// If no connection was ever opened, closing does nothing.
		if (this.connection != null) {
			this.connection.disconnect();
		}
	}

	/**
	 * Scarica <code>url</code> nel <code>file</code> indicato. Al termine, anche in caso di
	 * eccezione, lo stream del file e la connessione vengono chiusi.
	 * 
	 * @param url
	 *            Indirizzo del file da scaricare.
	 * @param file
	 *            Locazione sul disco.
	 * @param disableSslValidate
	 *            Usa un contesto SSL proprio dell'istanza, basato sui certificati della piattaforma (on/off).
	 * @throws IOException
	 */
	public static void downloadToFile(URL url, File file, boolean disableSslValidate) throws IOException {
		// These checks have no effect unless assertions are enabled.
		AssertionHandler.assertNonNullArgument(url, "url");
		AssertionHandler.assertNonNullArgument(file, "file");

		FileOutputStream output = null;
		FileDownloader downloader = null;

		try {
			output = new FileOutputStream(file);
			downloader = new FileDownloader(url, output, disableSslValidate);
			downloader.download();
		} finally {
			// This runs on both success and failure. The file stream is closed here because
			// download leaves its target open.
			IOUtils.tryClose(output);
			IOUtils.tryClose(downloader);
		}
	}

}
