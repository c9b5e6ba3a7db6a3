/*
 * Holds an invoice's number, issue and due dates, amount, balance and payment status.
 */
package app.model;

import java.util.Date;

public class Invoice {
    public enum PaymentStatus {
        unpaid,
        paid,
        none
    }

    public String number;
    public Date issuedAt;
    public Date dueAt;
    public double amount;
    public double balance;
    public PaymentStatus status;

}
