package com.tordabex;

/**
 * Lists of selectable SSL/TLS protocol options
 *
 */
public class SslProtocols {
    /**
     * Index positions differ between lists. The list without SSLv3 shifts TLS entries down one
     * place, so indexes are not interchangeable.
     */
    public static final String[] SSL_PROTOCOLS_LEGACY = new String[] {"Auto", "no SSL", "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2"};

    public static final String[] SSL_PROTOCOLS_ALL = new String[] {"Auto", "no SSL", "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3"};

    // Same options without SSLv3
    public static final String[] SSL_PROTOCOLS_NO_SSLV3 = new String[] {"Auto", "no SSL", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3"};
}
