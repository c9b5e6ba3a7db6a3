/*
 * Describes a service offer and its groups; the getters return empty defaults instead of null.
 */
package app.model.subscription;

import app.model.Offer;

import java.util.ArrayList;
import java.util.List;

public class ServiceInfo {

    public Offer detail;

    public List<ServiceGroup> groups;

    public String             name;
    public int                maxMembers;
    public boolean            provider;

    public List<ServiceGroup> getGroups() {
        // When unset, this returns a fresh empty list, and anything added to it is not kept on
        // this object.
        return (this.groups != null ? this.groups : new ArrayList<>());
    }

    public Offer getDetail() {
        // Returns a fresh Offer when unset; it is not stored back.
        return (this.detail != null ? this.detail : new Offer());
    }
}
