// Stand-in for the distribution wrapper library's billing product details (com.buongiorno.wrapper.billing,
// not served): one product of the store, shown in a list by its title.
package com.buongiorno.wrapper.billing;

public class SkuDetail {
	public String title, productId, type;

	public SkuDetail(String title, String productId, String type) {
		this.title = title;
		this.productId = productId;
		this.type = type;
	}

	@Override
	public String toString() {
		return title;
	}
}
