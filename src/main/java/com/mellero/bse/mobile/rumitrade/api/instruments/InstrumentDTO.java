/*
 * Describes one tradable instrument as a Jackson-mapped, Serializable bean of String and Double
 * fields with plain accessors. Unknown JSON properties are skipped on reading, and null fields are
 * left out on writing, so a field missing from the input stays absent when the object is written
 * back out. Every field is a reference type, which keeps a value that was never sent (null) apart
 * from a real zero. toString returns only the name.
 */
package com.mellero.bse.mobile.rumitrade.api.instruments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstrumentDTO implements Serializable {

    private String instrumentID;
    /**
     * The order size bounds and step are Double, so callers must check for null before unboxing
     * into a double, which would otherwise throw NullPointerException.
     */
    private Double orderSizeMax;
    private Double orderSizeMin;
    private Double orderSizeStep;

    private String securityType;

    private String tradeStatus;

    /**
     * Boxed like the other numeric fields, so a missing limit reads as null, not 0.0.
     */
    private Double upperLimit;
    private Double lowerLimit;
    private String tradingHours;

    private String sector;
    private Double minTic;
    private String product;
    
    private String groupName;
    
    private String exchangeSegment;

    private String name;
    /**
     * symbol, series and tickerSymbol are separate strings, each with its own setter; nothing here
     * derives one from another.
     */
    private String symbol; 
    private String series; 
    private Double lot;
    private String tickerSymbol;
    private Double freezeQty;
    private Double faceValue;

    /**
     * The public no-argument constructor lets Jackson create the object before filling it through
     * the setters.
     */
    public InstrumentDTO() {
    }

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getExchangeSegment() {
		return exchangeSegment;
	}

	public void setExchangeSegment(String exchangeSegment) {
		this.exchangeSegment = exchangeSegment;
	}

	public void setInstrumentID(String instrumentID) {
		this.instrumentID = instrumentID;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public Double getOrderSizeMax() {
        return orderSizeMax;
    }

    public void setOrderSizeMax(Double orderSizeMax) {
        this.orderSizeMax = orderSizeMax;
    }

    public Double getOrderSizeMin() {
        return orderSizeMin;
    }

    public void setOrderSizeMin(Double orderSizeMin) {
        this.orderSizeMin = orderSizeMin;
    }

    public Double getOrderSizeStep() {
        return orderSizeStep;
    }

    public void setOrderSizeStep(Double orderSizeStep) {
        this.orderSizeStep = orderSizeStep;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public Double getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(Double upperLimit) {
        this.upperLimit = upperLimit;
    }

    public Double getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(Double lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public String getTradingHours() {
        return tradingHours;
    }

    public void setTradingHours(String tradingHours) {
        this.tradingHours = tradingHours;
    }

    public String getSector() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public Double getMinTic() {
        return minTic;
    }

    public void setMinTic(Double minTic) {
        this.minTic = minTic;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public Double getLot() {
		return lot;
	}

	public void setLot(Double lot) {
		this.lot = lot;
	}
	
	public void setTickerSymbol(String tickerSymbol) {
		this.tickerSymbol = tickerSymbol;
	}
    
    public Double getFreezeQty() {
		return freezeQty;
	}

	public void setFreezeQty(Double freezeQty) {
		this.freezeQty = freezeQty;
	}
	
	public Double getFaceValue() {
		return faceValue;
	}

	public void setFaceValue(Double faceValue) {
		this.faceValue = faceValue;
	}

	public String getInstrumentID() {
		return instrumentID;
	}
    
	public String getName() {
		return name;
	}
	
	public String getSymbol() {
		return symbol;
	}

	public String getTickerSymbol() {
		return tickerSymbol;
	}

	/**
	 * Returns only the name, so anything that renders the object through toString shows its name,
	 * and gets null while name is unset; string concatenation would then show "null".
	 */
	@Override
	public String toString() {
		return name;
	}
}
