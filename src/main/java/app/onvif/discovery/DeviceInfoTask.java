/*
 * Fetches one ONVIF device's information for OnvifScanner. In the background it POSTs a SOAP
 * GetDeviceInformation envelope to the host's device service and buffers the reply. onPostExecute
 * turns the reply into text and passes it to the scanner with the host. Both branches of
 * onPostExecute report to the scanner, so each completed task takes part exactly once in the
 * scanner's pending count.
 */
package app.onvif.discovery;

import android.os.AsyncTask;

import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.IOException;

public class DeviceInfoTask extends AsyncTask<Void, Void, cz.msebera.android.httpclient.HttpResponse> {

    public String host = null;
    public OnvifScanner scanner = null;


    @Override
    public cz.msebera.android.httpclient.HttpResponse doInBackground(Void... voids) {
        CloseableHttpClient client = HttpClientBuilder.create().build();

        HttpEntityEnclosingRequestBase request = new HttpPost(String.format("http://%s/onvif/device_service", host));
        cz.msebera.android.httpclient.HttpResponse response = null;
        try {
            StringEntity entity = new StringEntity("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><GetDeviceInformation xmlns=\"http://www.onvif.org/ver10/device/wsdl\"/></s:Body></s:Envelope>", cz.msebera.android.httpclient.entity.ContentType.DEFAULT_TEXT);

            request.setEntity(entity);
            response = client.execute(request);
            // The reply is read here, off the main thread; onPostExecute reads its text.
            response.setEntity(new cz.msebera.android.httpclient.entity.BufferedHttpEntity(response.getEntity()));
        }
        catch (IOException e) { }
        finally {
            // The client is closed whether or not the request worked, which is why the reply
            // entity is buffered before this point.
            try {
                client.close();
            } catch (IOException e) { }
        }

        // Null when the request failed with an IOException before execute returned.
        return response;
    }

    public void onPostExecute(cz.msebera.android.httpclient.HttpResponse response) {
        if (response != null) {
            String body = null;
            try {
                body = cz.msebera.android.httpclient.util.EntityUtils.toString(response.getEntity());
            } catch (IOException e) { }
            // body stays null if reading the text fails, and the scanner treats that like no
            // reply.
            this.scanner.onDeviceResponse(body, this.host);
        }
        else this.scanner.onDeviceResponse(null, this.host);
    }

    public DeviceInfoTask(OnvifScanner scanner, String host) {
        this.scanner = scanner;
        this.host = host;
    }
}
