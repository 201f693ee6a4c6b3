package it.jalritix.bcl.diagnostic;

/**
 * Questa classe implementa un meccanismo di "assert" personalizzato. Di default, le operazioni
 * sono disabilitate. Chiamare {@link #enableAssertions() enableAssertions} per abilitarle e
 * {@link #disableAssertions() disableAssertions} per disabilitarle, ad esempio in una versione di
 * release del programma.
 * 
 * Se una condizione è arrivata a causare una assert vuol dire che c'è stato probabilmente un
 * errore di programmazione. In questa classe si trovano alcune implementazioni comuni.
 * 
 */

public class AssertionHandler {
	/**
	 * Static and never initialized, so it starts false: every assert below returns without
	 * checking until enableAssertions is called, and the switch affects all callers at once.
	 */
	private static boolean enabled;

	/** Abilita le assert */
	public static void enableAssertions() {
		enabled = true;
	}

	/**
	 * Disabilita le assert, in modo che una volta chiamato questo metodo le chiamate alle assert
	 * non abbiano più effetto.
	 */
	public static void disableAssertions() {
		enabled = false;
	}

	/**
	 * Verifica che condition sia vera, altrimenti lancia
	 * {@link IllegalArgumentException IllegalArgumentException}
	 * 
	 * @param condition
	 *            Condizione da testare.
	 * @param message
	 *            Messaggio da visualizzare nel caso in cui la condizione è falsa.
	 */
	public static void assertIllegalArgument(boolean condition, String message) {
		// While disabled, a false condition passes silently, so callers cannot rely on this check
		// to reject bad input when assertions are off.
		if (!enabled) {
			return;
		}

		if (!condition) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Verifica che l'argomento non sia null, altrimenti lancia
	 * {@link IllegalArgumentException IllegalArgumentException}
	 * 
	 * @param argument
	 *            Parametro da testare.
	 * @param name
	 *            Nome del parametro.
	 */
	public static void assertNonNullArgument(Object argument, String name) {
		if (!enabled) {
			return;
		}

		assertIllegalArgument(argument != null, "The argument \"" + name + "\" cannot be  null.");
	}

	/**
	 * Verifica che <code>condition</code> sia lo stato atteso, altrimenti lancia
	 * {@link IllegalStateException IllegalStateException}
	 * 
	 * @param condition
	 *            Condizione da testare.
	 * @param message
	 *            Messaggio che descrive l'errore.
	 */
	public static void assertIllegalState(boolean condition, String message) {
		if (!enabled) {
			return;
		}

		if (!condition) {
			throw new IllegalStateException(message);
		}
	}

	/**
	 * Verifica che il valore indicato dal parametro instance sia un'istanza del tipo T,
	 * altrimenti lancia {@link ClassCastException ClassCastException}.
	 * 
	 * @param type
	 *            Classe del tipo atteso.
	 * @param instance
	 *            Istanza da verificare.
	 * @param message
	 *            Messaggio che descrive l'errore.
	 */

	public static <T> void assertClassCast(Class<T> type, Object instance, String message) {
		if (!enabled) {
			return;
		}

		// isInstance is false for null, so with assertions enabled a null instance throws
		// ClassCastException.
		if (!type.isInstance(instance)) {
			throw new ClassCastException(message);
		}
	}

}
