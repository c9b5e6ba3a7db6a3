package app.model.subscription;

import app.model.Product2;

import java.util.ArrayList;
import java.util.List;

public class ServiceInfo {

    public Product2 detail;

    public List<ServiceGroup> groups;

    public String             name;
    public int                count;
    public boolean            enabled;

    public List<ServiceGroup> getGroups() {
        // Returns a new empty list when unset, so additions to it are not kept.
        return (this.groups != null ? this.groups : new ArrayList<>());
    }

    public Product2 getDetail() {
        // Returns a fresh Product2 when unset; it is not stored back.
        return (this.detail != null ? this.detail : new Product2());
    }
}
