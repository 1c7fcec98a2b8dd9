package app.onvif.discovery;

import android.os.AsyncTask;

import h.a.a.a.h0.n.e;
import h.a.a.a.h0.n.i_2;
import h.a.a.a.m0.h_2;
import h.a.a.a.o0.h.g_2;
import h.a.a.a.o0.h.r;

import java.io.IOException;

/**
 * Fetches ONVIF device information from one host off the UI thread and hands the reply text, or
 * null, back to the scanner in onPostExecute.
 */
public class DeviceInfoTask extends AsyncTask<Void, Void, h.a.a.a.r> {

    public String host = null;
    public OnvifScanner scanner = null;


    @Override
    public h.a.a.a.r doInBackground(Void... voids) {
        g_2 client = new r().a();

        e request = new i_2(String.format("http://%s/onvif/device_service", host));
        h.a.a.a.r response = null;
        // An IOException is swallowed and leaves response null, which is still reported so the
        // scanner's pending count goes down.
        try {
            h_2 entity = new h_2("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><GetDeviceInformation xmlns=\"http://www.onvif.org/ver10/device/wsdl\"/></s:Body></s:Envelope>", h.a.a.a.m0.e.i);

            request.i = entity;
            response = client.j(request);
        }
        catch (IOException e) { }

        return response;
    }

    public void onPostExecute(h.a.a.a.r response) {
        if (response != null) {
            this.scanner.onDeviceResponse(response.toString(), this.host);
        }
        else this.scanner.onDeviceResponse(null, this.host);
    }

    public DeviceInfoTask(OnvifScanner scanner, String host) {
        this.scanner = scanner;
        this.host = host;
    }
}
