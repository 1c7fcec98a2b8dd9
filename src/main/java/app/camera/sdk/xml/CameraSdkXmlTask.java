/*
 * Loads the upgrade families and their models for one camera manufacturer from two remote XML
 * documents in a background task. doInBackground first fetches supported.xml, and
 * findManufacturerFile picks the file listed for the manufacturer. It then fetches that file, and
 * parseFamilies builds an UpgradeFolder per family, with parseModel turning each subfamily element
 * into an UpgradeItem. The outcome travels as the response code on an XmlResult, which
 * onPostExecute turns into onTaskFailed or onFamiliesLoaded on the weakly held listener.
 * onTaskStarted fires before the work begins, and a cancelled task delivers neither result
 * callback.
 */
package app.camera.sdk.xml;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.camera.config.CameraSessionController;
import app.net.request.ApiResponse;
import app.net.request.ResultCode;
import app.util.ConnectionHolder;
import app.util.AppUtils;
import app.view.ids.StringRes;
import common.logging.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import org.apache.commons.io.FilenameUtils;

public class CameraSdkXmlTask extends AsyncTask<Void, Void, Object> {

    /**
     * Inner class, so it needs an enclosing task instance; families is filled only by
     * parseFamilies and reaches the listener only when the response code is SUCCESS.
     */
    public class XmlResult extends ApiResponse {
        public ArrayList<UpgradeFolder> families = new ArrayList<>();
    }

    /**
     * Called from onPreExecute and onPostExecute, which AsyncTask runs on the main thread.
     */
    public interface CameraSdkXmlListener {
        void onTaskStarted(CameraSdkXmlTask task);
        void onTaskFailed(CameraSdkXmlTask task);
        void onFamiliesLoaded(CameraSdkXmlTask task, ArrayList<UpgradeFolder> families);
    }

    /**
     * Weakly held so a pending task does not keep the listener alive; a collected listener simply
     * gets no callbacks.
     */
    public WeakReference<CameraSdkXmlListener> listener;
    /**
     * Must equal a manufacturer name in supported.xml exactly, since the match is a case-sensitive
     * equals.
     */
    public String manufacturer;
    /**
     * Not matched against the XML; it is stamped onto every folder and item built.
     */
    public String model;

    public CameraSdkXmlTask(String manufacturer, String model, CameraSdkXmlListener listener) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.listener = new WeakReference<CameraSdkXmlListener>(listener);
    }

    /**
     * Scans every manufacturer element at any depth and returns the text of the first file child
     * of the first element whose first name child equals manufacturer; elements lacking a name or
     * a file are skipped. Example: a manufacturer element with name Maker and file maker.xml
     * returns maker.xml when manufacturer is Maker. A match sets SUCCESS, while no match or a
     * parse error sets BAD_REQUEST and returns null.
     */
    public final String findManufacturerFile(InputStream stream, XmlResult result) {
        String supportedFile = null;
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(stream);
            doc.normalize();
            NodeList nList = doc.getElementsByTagName("manufacturer");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    NodeList nameNodes = eElement.getElementsByTagName("name");
                    NodeList fileNodes = eElement.getElementsByTagName("file");
                    if (nameNodes.getLength() >= 1 &&
                            fileNodes.getLength() >= 1) {
                        if (manufacturer.equals(nameNodes.item(0).getTextContent())) {
                            supportedFile = fileNodes.item(0).getTextContent();
                            break;
                        }
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            if (e.getMessage() != null) {
                ErrorLogger.logError(CameraSessionController.instance.context, "GetCameraSDKXMLDataTask", e.getMessage());
            }
            // Forces the error path into the BAD_REQUEST branch below.
            supportedFile = null;
        }
        if (supportedFile == null) {
            result.setResponseCode(ResultCode.BAD_REQUEST);
        } else {
            result.setResponseCode(ResultCode.SUCCESS);
        }
        return supportedFile;
    }

    /**
     * Builds an UpgradeItem from one subfamily element. It returns null for a non-element node,
     * such as whitespace between subfamilies, or when key, version, url or every names/name entry
     * is missing. Only the direct children key, version, url and md_enabled are read; a repeated
     * tag keeps its last value, and md_enabled defaults to true when absent.
     */
    public final UpgradeItem parseModel(UpgradeFolder parent, Node node) {
        try {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) node;
                XPathFactory xPathfactory = XPathFactory.newInstance();
                XPath xpath = xPathfactory.newXPath();
                NodeList childNodes = eElement.getChildNodes();
                String key = null;
                String version = null;
                String url = null;
                String extractedUrl = null;
                ArrayList<String> nameArray = new ArrayList<>();
                boolean enabled = true;
                if (childNodes.getLength() >= 1) {
                    for (int i = 0; i < childNodes.getLength(); i++) {
                        Node childNode = childNodes.item(i);
                        if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                            switch (childNode.getNodeName()) {
                                case "key":
                                    key = childNode.getTextContent();
                                    break;
                                case "version":
                                    version = childNode.getTextContent();
                                    break;
                                case "url":
                                    url = childNode.getTextContent();
                                    break;
                                case "md_enabled":
                                    enabled = AppUtils.isTrueValue(childNode.getTextContent());
                                    break;
                            }
                        }
                    }
                }
                // Keeps only the part after the last path separator, e.g. a url ending in
                // /fw/v2/cam.bin gives cam.bin; a null url gives null.
                extractedUrl = FilenameUtils.getName(url);
                // Relative path: matches only name elements inside names children of this element,
                // in document order, and each match adds one entry, duplicates included.
                NodeList names = (NodeList) xpath.evaluate("names/name", eElement, XPathConstants.NODESET);
                for (int k = 0; k < names.getLength(); k++) {
                    nameArray.add(names.item(k).getTextContent());
                }
                if (key != null && version != null && url != null &&
                        nameArray.size() > 0) {
                    // parent is the folder parseFamilies is still filling, and model comes from
                    // the task rather than the XML.
                    UpgradeItem item = new UpgradeItem(parent, key, url, version,
                            nameArray, model, extractedUrl, enabled);
                    return item;
                }
            }
        } catch (XPathExpressionException e) {
            if (e.getMessage() != null) {
                ErrorLogger.logError(CameraSessionController.instance.context, "GetCameraSDKXMLDataTask", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Adds an UpgradeFolder to result.families for every family element, at any depth, that yields
     * at least one model, reading the direct children key, version, url, subfamilies and
     * md_enabled. It returns false and sets BAD_REQUEST only when the document cannot be built or
     * read. On true it leaves the response code to the caller, so a valid document with no usable
     * family still succeeds with an empty list.
     */
    public final boolean parseFamilies(InputStream stream, XmlResult result) {
        boolean success = true;
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(stream);
            doc.normalize();
            NodeList nList = doc.getElementsByTagName("family");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    NodeList childNodes = nNode.getChildNodes();
                    String key = null;
                    String version = null;
                    String url = null;
                    String extractedUrl = null;
                    NodeList models = null;
                    boolean enabled = true;
                    for (int c = 0; c < childNodes.getLength(); c++) {
                        Node childNode = childNodes.item(c);
                        if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                            switch (childNode.getNodeName()) {
                                case "key":
                                    key = childNode.getTextContent();
                                    break;
                                case "version":
                                    version = childNode.getTextContent();
                                    break;
                                case "url":
                                    url = childNode.getTextContent();
                                    break;
                                case "subfamilies":
                                    // Every child node of subfamilies is later handed to
                                    // parseModel, including text nodes, which it rejects.
                                    models = childNode.getChildNodes();
                                    break;
                                case "md_enabled":
                                    enabled = AppUtils.isTrueValue(childNode.getTextContent());
                                    break;
                            }
                        }
                    }
                    extractedUrl = FilenameUtils.getName(url);
                    // A folder is built when any one of these is present, so a missing key,
                    // version or url does not stop a family whose models parse.
                    if (key != null || version != null || url != null ||
                            models != null) {
                        ArrayList<UpgradeItem> modelArray = new ArrayList<>();
                        // The folder is created before its models so each model can name it as
                        // parent; modelArray is filled after construction.
                        UpgradeFolder folder = new UpgradeFolder(key, version,
                                url, modelArray, model, extractedUrl, enabled);
                        if (models != null) {
                            for (int a = 0; a < models.getLength(); a++) {
                                UpgradeItem upgradeItem = parseModel(folder,
                                        models.item(a));
                                if (upgradeItem != null) {
                                    modelArray.add(upgradeItem);
                                }
                            }
                        }
                        // Only families with at least one valid model are kept
                        if (modelArray.size() > 0) {
                            result.families.add(folder);
                        }
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            success = false;
            if (e.getMessage() != null) {
                ErrorLogger.logError(CameraSessionController.instance.context, "GetCameraSDKXMLDataTask", e.getMessage());
            }
            result.setResponseCode(ResultCode.BAD_REQUEST);
        }
        return success;
    }

    @Override
    public void onPreExecute() {
        // The referent is read once, so the null check and the call use the same object.
        CameraSdkXmlListener localListener = listener.get();
        if (localListener != null) {
            localListener.onTaskStarted(this);
        }
    }

    @Override
    public Object doInBackground(Void... voids) {
        // Used by the error paths below, so any exception reports FAILURE rather than a code set
        // by an earlier step.
        ResultCode resultCode = ResultCode.FAILURE;
        String supportedFile = null;
        XmlResult result = new XmlResult();
        Context context = CameraSessionController.instance.context;
        // Without an active, connected network the task sets NETWORK_FAILURE at once and fetches
        // nothing.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            ConnectionHolder connectionHolder = new ConnectionHolder();
            InputStream is = null;
            try {
                // The supported list names the manufacturer's own file, which holds the families
                String supportedUrl = context.getResources().getString(StringRes.api_url_camc_sdk_xml_url);
                // The resource string with the file name appended is the format pattern, and the
                // host name resource is its argument.
                String supportedUrlFormat = String.format(supportedUrl + "supported.xml", context.getResources().getString(StringRes.api_url_host_name));
                is = AppUtils.fetchUrlStream(context, supportedUrlFormat, result, connectionHolder);
                // Sets BAD_REQUEST or SUCCESS on result; a null stream makes DocumentBuilder.parse
                // throw IllegalArgumentException, which lands in the catch below as FAILURE.
                supportedFile = findManufacturerFile(is, result);
                // Closed and nulled so the second fetch can reuse is and finally does not close
                // this stream again.
                if (is != null) {
                    is.close();
                    is = null;
                }
                if (supportedFile == null) {
                    // BAD_REQUEST from findManufacturerFile is returned unchanged, and finally
                    // still disconnects the first connection.
                    return result;
                }
                // A cancelled task returns null, which onPostExecute never reads because a
                // cancelled AsyncTask gets onCancelled instead.
                if (isCancelled()) {
                    return null;
                }
                // Released before connectionHolder is reused for the manufacturer file.
                if (connectionHolder.connection != null) {
                    connectionHolder.connection.disconnect();
                    connectionHolder.connection = null;
                }
                String manufacturerUrl = context.getResources().getString(StringRes.api_url_camc_sdk_xml_url);
                // supportedFile is appended before formatting, so it becomes part of the pattern
                // too.
                String manufacturerUrlFormat = String.format(manufacturerUrl + supportedFile, context.getResources().getString(StringRes.api_url_host_name));
                is = AppUtils.fetchUrlStream(context, manufacturerUrlFormat, result, connectionHolder);
                // parseFamilies reports only parser and I/O errors, so SUCCESS is set here even
                // when no family qualified.
                if (parseFamilies(is, result)) {
                    result.setResponseCode(ResultCode.SUCCESS);
                }
                if (isCancelled()) {
                    return null;
                }
                if (connectionHolder.connection != null) {
                    connectionHolder.connection.disconnect();
                    connectionHolder.connection = null;
                }
            } catch (Exception e) {
                // Any other exception, a null-stream parse included, is logged by its toString and
                // reported as FAILURE.
                ErrorLogger.logError(context, "GetCameraSDKXMLDataTask", e.toString());
                result.setResponseCode(resultCode);
            } finally {
                // Covers early returns and exceptions: whichever stream and connection are still
                // open are released here.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        ErrorLogger.logError(context, "GetCameraSDKXMLDataTask", e.toString());
                        result.setResponseCode(resultCode);
                    }
                }
                if (connectionHolder.connection != null) {
                    connectionHolder.connection.disconnect();
                    connectionHolder.connection = null;
                }
            }
        } else {
            result.setResponseCode(ResultCode.NETWORK_FAILURE);
        }
        return result;
    }

    @Override
    public void onPostExecute(Object tempResult) {
        // Cast without a type check; doInBackground returns only an XmlResult, or null when
        // cancelled.
        XmlResult result = (XmlResult) tempResult;
        // Cancelled tasks deliver nothing, so the null returned on cancellation is never
        // dereferenced.
        if (!isCancelled()) {
            CameraSdkXmlListener localListener = listener.get();
            if (localListener == null) {
                return;
            }
            // Every code other than SUCCESS, whether BAD_REQUEST, NETWORK_FAILURE or FAILURE,
            // becomes onTaskFailed without the code.
            if (result.getResponseCode() != ResultCode.SUCCESS) {
                localListener.onTaskFailed(this);
            } else {
                ArrayList<UpgradeFolder> families = result.families;
                localListener.onFamiliesLoaded(this, families);
            }
        }
    }
}
