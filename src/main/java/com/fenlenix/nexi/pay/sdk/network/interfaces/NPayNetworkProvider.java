package com.fenlenix.nexi.pay.sdk.network.interfaces;

/**
 * The NexiPay provider of the network manager accessor
 * Application have to provide a valid {@link Factory} to
 * get a NexiPay network manager instance
 */
public class NPayNetworkProvider {

    /**
     * Created lazily by getInstance and shared by every caller for the life of the process.
     */
    private static NPayNetworkProvider instance;

    private Factory factory;

    /**
     * @return The singleton instance
     */
    public static synchronized NPayNetworkProvider getInstance(){
        if (instance == null) {
            instance = new NPayNetworkProvider();
        }
        return instance;
    }

    /**
     * Sets the {@link NPayNetworkManager} factory
     * @param factory The factory
     */
    public void setFactory(Factory factory){
        // Replaces any earlier factory. Must be set before getNetworkManager, or that method
        // returns null.
        this.factory = factory;
    }

    /**
     * @return The factory
     */
    public Factory getFactory() {
        return this.factory;
    }

    /**
     * @param appDomain
     *            The motif domain of the requests
     * @param appName
     *            The motif app of the requests
     * @return the network manager instance, or null if no factory is set
     */
    public NPayNetworkManager getNetworkManager(String appDomain, String appName) {
        this.factory = getFactory();
        if (this.factory == null){
            return null;
        }
        // Every call goes to the factory, so whether managers are reused for the same domain and
        // app is up to the factory.
        return this.factory.getNetworkManager(appDomain, appName);
    }

    /**
     * The factory of {@link NPayNetworkManager}
     */
    public interface Factory {

        /**
         * @param appDomain
         *            The motif domain of the requests
         * @param appName
         *            The motif app of the requests
         * @return the network manager instance for the given domain and app
         */
        NPayNetworkManager getNetworkManager(String appDomain, String appName);
    }
}
