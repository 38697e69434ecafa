package com.sylanor.sylanor.fragments

import com.sylanor.sylanor.R

// Zapatos infantiles: as Ropa infantil, with the shoe subcategories and sizes
class SearchShoesGenderListener(categoryListener: SearchCategoryListener) :
    SearchClothesGenderListener(
        categoryListener, R.array.tcat021ZapatosNina, R.array.tcat022ZapatosNinoUnisex, R.array.tspinnerSizeZapatos
    )
