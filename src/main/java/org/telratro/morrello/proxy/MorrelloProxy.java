/*
 * Declares requests for product data and for product CSS content, both reported to a
 * ProductsBuilder response handler.
 */
package org.telratro.morrello.proxy;

import org.telratro.morrello.service.ProductsBuilder;

public interface MorrelloProxy {

    void requestProducts(ProductsBuilder.MorrelloResponseHandler morrelloResponseHandler);
    
    void requestProductsCSS(ProductsBuilder.MorrelloResponseHandler morrelloResponseHandler);

}
