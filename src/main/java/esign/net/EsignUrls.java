/*
 * Returns fixed endpoint addresses, three for production and three for UAT: a bio request
 * processor, a service and a request processor. It also pulls the message text out of an error
 * reply.
 */
package esign.net;

public abstract class EsignUrls {

    public static String getProdBioProcessorUrl() {
        return "https://esign.provider.example/SimpleKycDemoServerV25/ESignBioRequestProcessor";
    }

    public static String getProdServiceUrl() {
        return "https://esign.provider.example/SimpleKycDemoServerV25/SimpleKycDemoService";
    }

    public static String getProdRequestProcessorUrl() {
        return "https://esign.provider.example/SimpleKycDemoServerV25/ESignRequestProcessor";
    }

    public static String getUatBioProcessorUrl() {
        return "https://uatesign.provider.example/SimpleKycDemoServerV25/ESignBioRequestProcessor";
    }

    public static String getUatServiceUrl() {
        return "https://uatesign.provider.example/SimpleKycDemoServerV25/SimpleKycDemoService";
    }

    public static String getUatRequestProcessorUrl() {
        return "https://uatesign.provider.example/SimpleKycDemoServerV25/ESignRequestProcessor";
    }

    /**
     * Returns the text between index 7, just past the seven-character <Error> tag, and the first
     * </Error>. For <Error>Timeout</Error> it returns Timeout. Without a closing tag it returns an
     * empty string. It expects the reply to start with <Error>, which fetchAndParseXml checks
     * first.
     */
    public static String extractError(String responseString) {
        String errorMessage = "";
        int errorEndIndex = responseString.indexOf("</Error>");
        if (errorEndIndex != -1) {
            int errorStartIndex = 7;
            errorMessage = responseString.substring(errorStartIndex, errorEndIndex);
        }
        return errorMessage;
    }
}
