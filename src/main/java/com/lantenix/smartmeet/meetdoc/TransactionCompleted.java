package com.lantenix.smartmeet.meetdoc;

/**
 * First tab of TransactionHistory: completed transactions, requested with option "0". The same paging
 * list as TransactionFuture (option "1") and TransactionOthers (option "2").
 */
public class TransactionCompleted extends TransactionFuture {

    /**
     * The only difference from TransactionFuture is the option sent.
     */
    @Override
    String option() {
        return "0";
    }
}
