/*
 * Plain bean holding one order's serial, product id, name, integer price and description; setters
 * store values unchecked, and nothing here validates price or serial.
 */
package mobi.quadelia.sdk;

/**
 * 支付订单：游戏填写，enterPay 交给收银台。
 */
public class J7Order
{
    /**
     * Stored as given by the caller; nothing here checks that it is set or unique.
     */
    private String serial;
    private int productId;
    private String productName;
    private int productPrice;
    private String description;
    
    public String getSerial()
    {
        return serial;
    }
    
    public void setSerial(String serial)
    {
        this.serial = serial;
    }
    
    public int getProductId()
    {
        return productId;
    }
    
    public void setProductId(int productId)
    {
        this.productId = productId;
    }
    
    public String getProductName()
    {
        return productName;
    }
    
    public void setProductName(String productName)
    {
        this.productName = productName;
    }
    
    public int getProductPrice()
    {
        return productPrice;
    }
    
    public void setProductPrice(int productPrice)
    {
        this.productPrice = productPrice;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
}
