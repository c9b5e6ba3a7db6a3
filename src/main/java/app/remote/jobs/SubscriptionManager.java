/*
 * Holds the current subscriber's data and related state for the whole process; getInstance creates
 * it on first use. requestInBackground, sendFamilyShareUsage and fetchAccountSections each start a
 * task on a new thread. Results come back through the setters, which store a list or object on
 * UserData and then notify listeners registered through ListenerHolder for one ScreenType. The
 * setters ignore null input and do nothing while data is null, so listeners are notified only when
 * something was stored.
 */
package app.remote.jobs;

import app.api.ResultCode;
import app.api.ResultListener;
import app.event.ScreenType;
import app.model.Campaign;
import app.model.InfoItem;
import app.model.Invoice;
import app.model.PlanInfo;
import app.model.Product;
import app.model.Offer;
import app.model.ProductGroup;
import app.model.Subscription;
import app.model.Transaction;
import app.model.UserData;
import app.model.subscription.ServiceGroup;
import app.model.subscription.ServiceInfo;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class SubscriptionManager extends ListenerHolder {

    /**
     * Public and mutable; getInstance fills it on first use.
     */
    public static SubscriptionManager instance = null;
    public boolean expired = true;
    /**
     * True while a SubscriptionTask runs.
     */
    public boolean busy;
    /**
     * Created eagerly, so cache is never null on a new manager, but its services list starts null.
     */
    public Cache cache = new Cache();
    
    public UserData data;
    public List<Product> migrations;
    /**
     * Product drawn by the last shake-and-win, or null when none could be drawn.
     */
    public Offer prize = null;
    
    /**
     * card-amount divided by 100, or 0 after a failed parse.
     */
    public double scratchCardAmount;
    public String puk;
    public String paymentUrl;

    /**
     * Shared packages (family-share usages) as last fetched by FetchSharedPackagesTask.
     */
    public static class Cache {
        public List<ServiceInfo> services;
    }

    /**
     * Also seeds data with an empty UserData, so the setters, which need non-null data, work right
     * away.
     */
    public static SubscriptionManager getInstance() {
        if (instance == null) {
            instance = new SubscriptionManager();
            instance.data = new UserData();
        }
        return instance;
    }
    
    /**
     * Each call starts its own new thread running a SubscriptionTask for this manager.
     */
    public void requestInBackground(final String productCode,
                                    final Map<String, Object> params,
                                    final ResultCode resultCode,
                                    final ResultListener callback) {
        new Thread(new SubscriptionTask(this, callback, productCode, params, resultCode)).start();
    }

    /**
     * Unlike getInstance, this also replaces data when it was later set to null.
     */
    public UserData getData(){
        if(data == null){
            data = new UserData();
        }
        return data;
    }
    
    /**
     * method, confirmed and the share request go to FamilyShareUsageTask unchanged, on a new
     * thread per call.
     */
    public void sendFamilyShareUsage(final ResultListener listener,
                                     final ServiceGroup shareRequest,
                                     final String method,
                                     final ResultCode resultCode, 
                                     final boolean confirmed) {
        new Thread(new FamilyShareUsageTask(listener, method, confirmed, shareRequest, resultCode)).start();
    }

    /**
     * Arguments are passed in the order the SyncSubscriberTask constructor takes them, which
     * differs from this method's parameter order.
     */
    public void fetchAccountSections(final List<String> sections, final int timeout, final boolean showLoading, 
                                     final boolean showStarting, final boolean notifyOnError, final ResultCode resultCode,
                                     final ResultListener listener) {
        new Thread(new SyncSubscriberTask(this, showLoading, listener, showStarting, sections, timeout, notifyOnError, resultCode)).start();
    }

    /**
     * Resets scratchCardAmount first, so any parse failure leaves it at 0 and listeners are still notified.
     */
    public final void onScratchCardReceived(JSONObject response){
        scratchCardAmount = 0.0;
        try {
            if(response.has("message")){
                // The message field holds JSON as a string, so it is parsed again. A missing data
                // or attributes key throws into the catch, and a value that is not an object
                // leaves the amount at 0.
                JSONObject responseBody = new JSONObject(response.getString("message"));
                responseBody = responseBody.get("data") instanceof JSONObject ? responseBody.getJSONObject("data") : null;                
                if(responseBody != null){
                    responseBody = responseBody.get("attributes") instanceof JSONObject ? responseBody.getJSONObject("attributes") : null;
                    if(responseBody != null && responseBody.has("card-amount")){
                        // Example: a card-amount of 2500 becomes 25.0.
                        scratchCardAmount = responseBody.getDouble("card-amount")/ 100.0;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        
        notifyListeners(ScreenType.SCRATCH_CARD);
    }

    public final void onShakeAndWin(UserData data){
        if(data != null){
            // Only the first shake group is used. A null UserData, no groups, or an empty first
            // group sets prize to null.
            List<ProductGroup> categories = data.getProductsByKind(ProductGroup.Category.shake);
            if(categories.size() > 0 && categories.get(0).getProducts().size() > 0){
                Random rnd = new Random();
                // nextInt picks an index from 0 to size minus 1, so every product in the first
                // group is equally likely.
                int index = rnd.nextInt(categories.get(0).getProducts().size());
                prize = categories.get(0).getProducts().get(index);
            } else {
                prize = null;
            }
        } else {
            prize = null;
        }

        // Listeners are notified whether or not a prize was drawn.
        notifyListeners(ScreenType.SHAKE_AND_WIN);
    }

    /**
     * Every setter below follows this pattern: null data or null input leaves state unchanged and
     * sends no notification.
     */
    public final void setAvailableServices(List<Campaign> services){
        if(data != null && services != null) {
            data.availableServices = services;
            notifyListeners(ScreenType.AVAILABLE_SERVICES);
        }
    }
    
    public final void setConnectedProducts(List<Offer> products){
        if(data != null && products != null){
            data.connectedProducts = products;
            notifyListeners(ScreenType.CONNECTED_PRODUCT);
        }
    }

    public final void setFlashProducts(List<ProductGroup> flashProducts){
        if (data != null && flashProducts != null) {
            data.flashProducts = flashProducts;
            // Flash products notify their own screen type, separate from setProducts.
            notifyListeners(ScreenType.ILLEGIBLE_FLASH);
        }
    }

    public final void setProducts(List<ProductGroup> products){
        if(data != null && products != null){
            data.products = products;
            notifyListeners(ScreenType.ILLEGIBLE_PRODUCTS);
        }
    }
    
    public final void setInvoices(List<Invoice> invoices){
        if(data != null && invoices != null){
            data.invoices = invoices;
            notifyListeners(ScreenType.INVOICES);
        }
    }
    
    public final void setServices(List<ProductGroup> services){
        if(data != null && services != null){
            data.services = services;
            notifyListeners(ScreenType.ILLEGIBLE_SERVICES);
        }
    }
    
    public final void setSubscriberInfo(PlanInfo subscriber){
        if (data != null && subscriber != null) {
            data.plan = subscriber;
            notifyListeners(ScreenType.SUBSCRIBER_INFO);
        }
    }
    
    public final void setSubscriptionHistory(List<Subscription> history){
        if(data != null && history != null){
            data.subscriptionHistory = history;
            notifyListeners(ScreenType.SUBSCRIPTION_HISTORY);
        }
    }

    public final void setSupplementaryInfo(List<InfoItem> info) {
        if(data != null && info != null){
            // Supplementary info is stored in the rules field of UserData.
            data.rules = info;
            notifyListeners(ScreenType.SUPPLEMENTARY_INFO);
        }
    }
    
    public final void setFlexyHistory(List<Transaction> history){
        if (data != null && history != null) {
            data.flexyHistory = history;
            notifyListeners(ScreenType.FLEXY_HISTORY);
        }
    }
}
