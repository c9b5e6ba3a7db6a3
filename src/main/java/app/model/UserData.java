/*
 * Holds one subscriber's account data as public lists plus a PlanInfo. The getters create and
 * store an empty list or a PlanInfo when the field is null, so the object they return is the
 * stored one and additions through it persist. The lookups walk these lists in order:
 * findProductByCode searches every product group for an Offer, and getProductsByKind filters the
 * groups by category. The three getSortedRules variants filter the rules list by category, type or
 * code, then sort the matches with InfoSmartComparator. The product lookups read the products
 * field directly and leave it null if it is; the rule filters first create an empty rules list.
 */
package app.model;

import app.model.subscription.ServiceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserData {

    public PlanInfo plan;

    public List<InfoItem> rules;

    public List<ServiceInfo> sharedPackages;

    public List<ProductGroup> products;

    public List<Invoice> invoices;

    public List<Subscription> subscriptionHistory;

    public List<ProductGroup> flashProducts;

    public List<Offer> connectedProducts;

    public List<Campaign> availableServices;

    public List<Transaction> flexyHistory;

    public List<ProductGroup> services;

    /**
     * Creates the products list on first use, so the first call on fresh data both initializes and
     * adds. A null product is dropped, but the list is still created.
     */
    public final void addProduct(ProductGroup product) {
        if (this.products == null) {
            this.products = new ArrayList();
        }
        if (product != null) {
            this.products.add(product);
        }
    }

    /**
     * Returns the available services, as Campaign items.
     */
    public List<Campaign> getAvailableServices() {
        if (this.availableServices == null) {
            this.availableServices = new ArrayList();
        }
        return this.availableServices;
    }

    public List<Offer> getConnectedProducts() {
        if (this.connectedProducts == null) {
            this.connectedProducts = new ArrayList();
        }
        return this.connectedProducts;
    }

    /**
     * Returns the flash products.
     */
    public List<ProductGroup> getFlashProducts() {
        if (this.flashProducts == null) {
            this.flashProducts = new ArrayList();
        }
        return this.flashProducts;
    }

    /**
     * Returns the first Offer whose code equals the argument, searching groups in list order and
     * products in each group's order, so a code present in two groups resolves to the earlier
     * group. Null groups and groups without a product list are skipped. With no match, or with a
     * null products field, it returns null and leaves products null.
     */
    public Offer findProductByCode(String code) {
        int i;
        int groupCount;
        int productCount;
        if (this.products != null) {
            groupCount = this.products.size();
        } else {
            groupCount = 0;
        }
        int groupIndex = 0;
        while (groupIndex < groupCount) {
            ProductGroup group = this.products.get(groupIndex);
            productCount = 0;
            if (!(group == null || group.getProducts() == null)) {
                productCount = group.getProducts().size();
            }
            for (i = 0; i < productCount; i++) {
                Offer product = group.getProducts().get(i);
                if (product.getCode().equals(code)) {
                    return product;
                }
            }
            groupIndex++;
        }
        return null;
    }

    public List<ProductGroup> getProducts() {
        if (this.products == null) {
            this.products = new ArrayList();
        }
        return this.products;
    }

    /**
     * Always returns a new list, so adding to it does not change products; matching groups keep
     * their original order. A null products field gives an empty result.
     */
    public List<ProductGroup> getProductsByKind(ProductGroup.Category kind) {
        List<ProductGroup> found = new ArrayList();
        int count = 0;
        if (this.products != null) {
            count = this.products.size();
        }
        for (int i = 0; i < count; i++) {
            ProductGroup product = this.products.get(i);
            if (product.category.equals(kind)) {
                found.add(product);
            }
        }
        return found;
    }

    public List<Invoice> getInvoices() {
        if (this.invoices == null) {
            this.invoices = new ArrayList();
        }
        return this.invoices;
    }

    /**
     * Serves the services field; the Subscription list is reached through getSubscriptionHistory.
     */
    public List<ProductGroup> getServices() {
        if (this.services == null) {
            this.services = new ArrayList();
        }
        return this.services;
    }

    /**
     * Unlike the list getters, this creates an empty PlanInfo, whose getType then reports other
     * and whose getMsisdn returns an empty string.
     */
    public PlanInfo getPlan() {
        if (this.plan == null) {
            this.plan = new PlanInfo();
        }
        return this.plan;
    }

    public List<Subscription> getSubscriptionHistory() {
        if (this.subscriptionHistory == null) {
            this.subscriptionHistory = new ArrayList();
        }
        return this.subscriptionHistory;
    }

    public List<InfoItem> getRules() {
        if (this.rules == null) {
            this.rules = new ArrayList();
        }
        return this.rules;
    }

    /**
     * A null type yields an empty list; a null category with a non-null type throws once any rule
     * is checked.
     */
    public List<InfoItem> getSortedRules(InfoItem.InfoCategory category, InfoItem.InfoType type) {
        int i;
        if (this.rules == null) {
            this.rules = new ArrayList();
        }
        // Matches are collected into a fresh list, so the sort below never reorders the stored
        // rules.
        List<InfoItem> items = new ArrayList();
        int n;
        if (type != null) {
            n = this.rules.size();
        } else {
            n = 0;
        }
        for (i = 0; i < n; i++) {
            // Category and type must both equal the rule's values; a rule whose category is null
            // never matches, because category.equals(null) is false.
            if (category.equals(this.rules.get(i).category) && type.equals(this.rules.get(i).type)) {
                items.add(this.rules.get(i));
            }
        }
        Collections.sort(items, InfoSmartComparator.INSTANCE);
        return items;
    }

    /**
     * The code must equal the given text exactly; any null argument yields an empty list.
     */
    public List<InfoItem> getSortedRulesByName(InfoItem.InfoCategory category, InfoItem.InfoType type, String code) {
        int i;
        if (this.rules == null) {
            this.rules = new ArrayList();
        }
        List<InfoItem> items = new ArrayList();
        int n = 0;
        if (!(type == null || category == null || code == null)) {
            n = this.rules.size();
        }
        for (i = 0; i < n; i++) {
            if (code.equals(this.rules.get(i).code) && category.equals(this.rules.get(i).category) && type.equals(this.rules.get(i).type)) {
                items.add(this.rules.get(i));
            }
        }
        Collections.sort(items, InfoSmartComparator.INSTANCE);
        return items;
    }

    /**
     * Neither argument is null-checked, so a null category or code throws as soon as there is at least
     * one rule.
     */
    public List<InfoItem> getSortedRulesByKey(InfoItem.InfoCategory category, String code) {
        if (this.rules == null) {
            this.rules = new ArrayList();
        }
        List<InfoItem> items = new ArrayList();
        // Unlike the two other filters, type is not checked: rules of every type that have the
        // given category and code are returned.
        int n = this.rules.size();
        for (int i = 0; i < n; i++) {
            if (category.equals(this.rules.get(i).category) && code.equals(this.rules.get(i).code)) {
                items.add(this.rules.get(i));
            }
        }
        Collections.sort(items, InfoSmartComparator.INSTANCE);
        return items;
    }

    public List<Transaction> getFlexyHistory() {
        if (this.flexyHistory == null) {
            this.flexyHistory = new ArrayList();
        }
        return this.flexyHistory;
    }
}
