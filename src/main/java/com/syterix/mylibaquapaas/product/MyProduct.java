/*
 * Wraps one element of the ticket list response, which MyProductList builds for each entry; all
 * parsing is inherited from Ticket.
 */
package com.syterix.mylibaquapaas.product;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

public class MyProduct extends Ticket {
	private static Logger Log = Logger.getLogger(MyProduct.class);

	public MyProduct(User user, JSONObject jsonObject) {
		super(user, jsonObject);
	}

}
