package it.jalritix.bcl.utility;

import it.jalritix.bcl.IO.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Questa classe contiene metodi di supporto generali per le stringhe.
 */
public class StringUtils {
	/**
	 * Compara una stringa con l'array di stringhe passato al metodo. Restituisce true se <code>value</code> è uguale ad almeno uno dei parametri.
	 * 
	 * @param value Stringa da cercare nel parametro. Se è null ritorna false.
	 * @param possValues Possibili valori passati per confronto.
	 * @return True se <code>value</code> è uguale ad almeno uno dei valori. False altrimenti.
	 */
	public static boolean equalsAny(String value, String... possValues) {
		// A null value never matches, even if possValues contains null.
		if (value == null) {
			return false;
		}

		for (String poss : possValues) {
			if (value.equals(poss)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Legge il <code>file</code> indicato e ne ritorna il contenuto.
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static String readFile(File file) throws FileNotFoundException, IOException {
		// readStream closes the file stream when it finishes, including on failure.
		return readStream(new FileInputStream(file));
	}

	/** Legge la stringa dallo stream indicato e lo chiude. */
	public static String readStream(InputStream in) throws IOException {
		try {
			// No charset is given, so bytes are decoded with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[8192];
			int length = 0;

			while ((length = reader.read(buffer, 0, buffer.length)) > 0) {
				sb.append(buffer, 0, length);
			}

			return sb.toString();
		} finally {
			IOUtils.tryClose(in);
		}
	}

	/**
	 * Ritorna una stringa composta con gruppo di stringhe, divise per il separatore.
	 * 
	 * @param sep Divisore tra gli elementi (può anche essere null).
	 */
	public static String join(String sep, Object... objects) {
		// Every element must be non-null. A null sep is appended as the text "null": join(null,
		// "a", "b") gives "anullb".
		if ((objects == null) || (objects.length == 0)) {
			return "";
		}

		String str = objects[0].toString();

		for (int i = 1; i < objects.length; i++) {
			str += sep + objects[i].toString();
		}

		return str;
	}

	/**
	 * Ritorna una stringa composta con gruppo di stringhe, senza separatore.
	 */
    public static String join(Object... objects) {
        return join("", objects);                                           //$NON-NLS-1$
    }

	/**
	 * Ritorna true se il valore è null oppure è vuoto ("");
	 */
	public static boolean isNullOrEmpty(String value) {
		// Only null and "" count as empty. A string such as " " does not.
		return (value == null) || (value.equals(""));                       //$NON-NLS-1$
	}

}
